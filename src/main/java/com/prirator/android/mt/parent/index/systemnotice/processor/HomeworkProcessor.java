package com.prirator.android.mt.parent.index.systemnotice.processor;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.parent.index.core.HomeworkDataManager;
import com.prirator.android.mt.parent.index.core.KeyValueInfoManager;
import com.prirator.android.mt.parent.index.systemnotice.Meta;
import com.prirator.android.mt.parent.model.BusinessType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeworkProcessor extends AbstractSystemNotifyProcessor {

    private Logger logger = LoggerFactory.getLogger(HomeworkProcessor.class);

    @Override
    public void processMeta(String json) {
        Meta meta = null;
        try {
            meta = JSONObject.parseObject(json, Meta.class);
        } catch (Exception e) {
            logger.error("exception occurred when parsing HOMEWORK meta.");
            e.printStackTrace();
        }

        // A parse failure or a JSON null leaves meta null, and the notice is dropped.
        if (meta == null) {
            return;
        }
        // Only DELETE, COMPLETE and UNCOMPLETE change anything; other values are ignored.
        String type = meta.getBusinessType();
        if (type.equals(BusinessType.DELETE.name())) {
            // Read state is checked before the withdrawal so the unread homework count drops by
            // one only for an entry not yet read. Null means no matching record.
            Boolean read = HomeworkDataManager.getInstance().isReadIfExist(meta.getRecId(), meta.getRelationId(), meta.isReceiver());
            if (read == null || !read) {
                //若不存在或是未读
                KeyValueInfoManager.getInstance().addUnreadHomework(-1);
            }
            HomeworkDataManager.getInstance().withdrawIfExist(meta.getRecId(), meta.getRelationId(), meta.isReceiver(), true);
        } else if (type.equals(BusinessType.COMPLETE.name())) {
            HomeworkDataManager.getInstance().setJoinIfExist(meta.getRecId(), meta.getRelationId(), meta.isReceiver(), true);
        } else if (type.equals(BusinessType.UNCOMPLETE.name())) {
            HomeworkDataManager.getInstance().setJoinIfExist(meta.getRecId(), meta.getRelationId(), meta.isReceiver(), false);
        }
    }
}
