package com.prirator.android.components.mt.sdk.android.service.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What every chat message has besides its content: the send status of an outgoing message and the parts the
 * text is cut into for display (parse).
 */
public abstract class AbstractMessageData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The send status of a message this user sends.
     */
    public enum Status {
        PRE_SEND, SEND_SUCCESSFUL, SEND_FAIL
    }

    /**
     * One piece of the message text.
     */
    public static class Part implements Serializable {

        private static final long serialVersionUID = 1L;

        public enum Type {
            TEXT, FACE, PIC
        }

        private Type type;
        private String content;

        public Part() {
        }

        public Part(Type type, String content) {
            this.type = type;
            this.content = content;
        }

        public Type getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public boolean isText() {
            return type == Type.TEXT;
        }

        public boolean isFace() {
            return type == Type.FACE;
        }

        public boolean isPic() {
            return type == Type.PIC;
        }

        /**
         * The emotion tag of a face part.
         */
        public String getFaceTag() {
            return isFace() ? content : null;
        }
    }

    private Status sendStatus;

    /** built by parse, not carried in the JSON */
    private transient List<Part> parts = new ArrayList<Part>();

    /**
     * The text to cut into parts.
     */
    protected abstract String content();

    /** the text of a picture message (MessageService.syncGetImagePlaceholder) */
    private static final String PIC_TAG = "/:b0";
    /** an emotion code, as the app's emotion mapping names them, or the picture placeholder */
    private static final Pattern TAG = Pattern.compile("/:(b0|[a-z]+)");

    /**
     * Cuts the content into parts, replacing any earlier ones: the picture placeholder becomes a picture part,
     * emotion codes (/: and lower-case letters) face parts, the rest text parts.
     */
    public void parse() {
        List<Part> result = new ArrayList<Part>();
        String text = content();
        if (text != null) {
            Matcher m = TAG.matcher(text);
            int from = 0;
            while (m.find()) {
                if (m.start() > from) {
                    result.add(new Part(Part.Type.TEXT, text.substring(from, m.start())));
                }
                result.add(new Part(PIC_TAG.equals(m.group()) ? Part.Type.PIC : Part.Type.FACE, m.group()));
                from = m.end();
            }
            if (from < text.length()) {
                result.add(new Part(Part.Type.TEXT, text.substring(from)));
            }
        }
        parts = result;
    }

    @JSONField(serialize = false, deserialize = false)
    public List<Part> getParts() {
        if (parts == null) {
            parts = new ArrayList<Part>();
        }
        return parts;
    }

    public Status getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(Status sendStatus) {
        this.sendStatus = sendStatus;
    }
}
