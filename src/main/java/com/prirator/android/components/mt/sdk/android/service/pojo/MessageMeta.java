/*
 * Describes a chat message's media kind and attachments: an optional CustomMeta holds an integer
 * multiMediaType and a list of MultiMediaDescriptor entries, and the is* checks read that type
 * through one helper that treats a missing meta or type as text. MessageData.addMultiMedia appends
 * to this list, so it needs customMeta set first.
 */
package com.prirator.android.components.mt.sdk.android.service.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What kind a chat message is: the custom meta's multiMediaType (0 text, 1 picture, 2 file, 3 audio) and the
 * media it carries.
 */
public class MessageMeta implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The four multiMediaType values the is* checks compare against; any other number makes all
     * four checks false.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_PIC = 1;
    public static final int TYPE_FILE = 2;
    public static final int TYPE_AUDIO = 3;

    /**
     * One medium of a message: the local file of the sender (file), or the server's file id once uploaded
     * (fileId); second is the length of an audio, extendType the file's MIME mapping (APPConfiguration).
     */
    public static class MultiMediaDescriptor implements Serializable {

        private static final long serialVersionUID = 1L;

        private Integer type;
        private String file;
        /**
         * Null until set; file and fileId are stored independently, and setting one leaves the
         * other as it was.
         */
        private String fileId;
        private Integer second;
        private Integer extendType;

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public Integer getSecond() {
            return second;
        }

        public void setSecond(Integer second) {
            this.second = second;
        }

        public Integer getExtendType() {
            return extendType;
        }

        public void setExtendType(Integer extendType) {
            this.extendType = extendType;
        }
    }

    public static class CustomMeta implements Serializable {

        private static final long serialVersionUID = 1L;

        private Integer multiMediaType;
        /**
         * Starts as an empty list so addMultiMedia can append without creating one; setMultiMedias
         * can replace it, even with null.
         */
        private List<MultiMediaDescriptor> multiMedias = new ArrayList<MultiMediaDescriptor>();

        public Integer getMultiMediaType() {
            return multiMediaType;
        }

        public void setMultiMediaType(Integer multiMediaType) {
            this.multiMediaType = multiMediaType;
        }

        public List<MultiMediaDescriptor> getMultiMedias() {
            return multiMedias;
        }

        public void setMultiMedias(List<MultiMediaDescriptor> multiMedias) {
            this.multiMedias = multiMedias;
        }
    }

    /**
     * Null by default; type() then reads the message as text, but MessageData.addMultiMedia would
     * throw a NullPointerException.
     */
    private CustomMeta customMeta;

    public CustomMeta getCustomMeta() {
        return customMeta;
    }

    public void setCustomMeta(CustomMeta customMeta) {
        this.customMeta = customMeta;
    }

    /**
     * Unboxes multiMediaType: a meta with multiMediaType 3 gives 3, so isAudio is true; a null
     * meta or null type gives 0, so isText is true.
     */
    private int type() {
        return customMeta == null || customMeta.getMultiMediaType() == null ? TYPE_TEXT : customMeta.getMultiMediaType();
    }

    public boolean isText() {
        return type() == TYPE_TEXT;
    }

    public boolean isPic() {
        return type() == TYPE_PIC;
    }

    public boolean isFile() {
        return type() == TYPE_FILE;
    }

    public boolean isAudio() {
        return type() == TYPE_AUDIO;
    }
}
