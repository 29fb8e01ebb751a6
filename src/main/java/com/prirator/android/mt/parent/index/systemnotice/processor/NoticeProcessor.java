package com.prirator.android.mt.parent.index.systemnotice.processor;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.index.core.KeyValueInfoManager;
import com.prirator.android.mt.parent.index.core.NoticeDataManager;
import com.prirator.android.mt.parent.index.systemnotice.Meta;
import com.prirator.android.mt.parent.model.BusinessType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoticeProcessor extends AbstractSystemNotifyProcessor {

    private Logger logger = LoggerFactory.getLogger(NoticeProcessor.class);

    @Override
    public void processMeta(String json) {
        Meta meta = null;
        try {
            meta = JSONObject.parseObject(json, Meta.class);
            // If parsing yields null, toString throws here. The catch below logs that as a parse
            // error and the null check then ends processing.
            if (logger.isInfoEnabled()) {
                logger.info(meta.toString());
            }
        } catch (Exception e) {
            logger.error("exception occurred when parsing NOTICE meta.");
            e.printStackTrace();
        }
        if (meta == null) {
            return;
        }
        // Only DELETE, COMPLETE and UNCOMPLETE change anything; other values are ignored.
        String type = meta.getBusinessType();
        if (type.equals(BusinessType.DELETE.name())) {
            // Read state is checked before the withdrawal so the unread notice count drops by one
            // only for an entry not yet read. Null means no matching record.
            Boolean read = NoticeDataManager.getInstance().isReadIfExist(meta.getRecId(), meta.getRelationId(), meta.isReceiver());
            if (read == null || !read) {
                KeyValueInfoManager.getInstance().addUnreadNotice(-1);
            }
            NoticeDataManager.getInstance().withdrawIfExist(meta.getRecId(), meta.getRelationId(), meta.isReceiver(), true);
        } else if (type.equals(BusinessType.COMPLETE.name())) {
            NoticeDataManager.getInstance().setJoinIfExist(meta.getRecId(), meta.getRelationId(), meta.isReceiver(), true);
        } else if (type.equals(BusinessType.UNCOMPLETE.name())) {
            NoticeDataManager.getInstance().setJoinIfExist(meta.getRecId(), meta.getRelationId(), meta.isReceiver(), false);
        }
    }
}
