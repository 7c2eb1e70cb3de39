/*
 * Represents one topic message record, built either from a dom4j XML element through fromDOM or
 * from JSON through fromJson, and written back with toJson. fromDOM reads each named child element
 * through Utils.getElementStringValue, so an absent element leaves that field as an empty string
 * rather than null. fromJson parses into a new Topic, copies it onto this instance with clonTopic
 * and also returns the parsed object. Gson serializes by field reflection, so topicId and topicid
 * are two separate JSON keys that differ only in case.
 */
package com.syronix.service;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.dom4j.Element;

public class Topic {

    /**
     * Starts as null, unlike most fields here, so Gson leaves it out of toJson output until it is
     * set. fromDOM does not fill it and clonTopic does not copy it.
     */
    private String TopicMessage;
    private String description = "";
    private String fullTopicUrl = "";
    private String topicId = "";
    private String topicStatusDateUtc = "";
    private String topicStatusDescription = "";
    private String topicStatusId = "";
    private String topicUrl = "";
    private boolean IsValideTopicName = false;
    private String insertdateutc="";
    private String topicmessageid="";
    private String message="";
    private String messageid="";
    /**
     * fromDOM reads neither personid nor topicid, so after parsing XML both stay empty strings;
     * clonTopic does copy them.
     */
    private String personid="";
    private String topicid="";
    private String ipaddress="";

    /**
     * Element names are case-sensitive XPath names relative to topicEl. For example, a child
     * element TopicId with text " 42 " yields topicId "42", and a missing Message child yields
     * message "".
     */
    public static Topic fromDOM(Element topicEl) {
        Topic inst = new Topic();

        inst.setDescription(Utils.getElementStringValue(topicEl,
                "Description"));
        inst.setFullTopicUrl(Utils.getElementStringValue(topicEl,
                "FullTopicUrl"));
        inst.setTopicId(Utils.getElementStringValue(topicEl, "TopicId"));
        inst.setTopicStatusDateUtc(Utils.getElementStringValue(topicEl,
                "TopicStatusDateUtc"));
        inst.setTopicStatusDescription(Utils.getElementStringValue(
                topicEl, "TopicStatusDescription"));
        inst.setTopicStatusId(Utils
                .getElementStringValue(topicEl, "TopicStatusId"));
        inst.setTopicUrl(Utils.getElementStringValue(topicEl, "TopicUrl"));
        inst.setInsertdateutc(Utils.getElementStringValue(topicEl, "InsertDateUtc"));
        inst.setTopicmessageid(Utils.getElementStringValue(topicEl, "TopicMessageId"));
        inst.setMessage(Utils.getElementStringValue(topicEl, "Message"));
        inst.setMessageid(Utils.getElementStringValue(topicEl, "MessageId"));
        inst.setIpaddress(Utils.getElementStringValue(topicEl, "Ipaddress"));


        return inst;
    }

    public String getInsertdateutc() {
        return insertdateutc;
    }
    public void setInsertdateutc(String insertdateutc) {
        this.insertdateutc = insertdateutc;
    }
    public String getTopicmessageid() {
        return topicmessageid;
    }
    public void setTopicmessageid(String topicmessageid) {
        this.topicmessageid = topicmessageid;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public String getMessageid() {
        return messageid;
    }
    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }
    public String getPersonid() {
        return personid;
    }
    public void setPersonid(String personid) {
        this.personid = personid;
    }
    public String getTopicid() {
        return topicid;
    }
    public void setTopicid(String topicid) {
        this.topicid = topicid;
    }
    public String getIpaddress() {
        return ipaddress;
    }
    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    /**
     * Copies 14 of the 16 fields from t. TopicMessage and IsValideTopicName keep this instance's
     * values, and a null t throws before anything changes.
     */
    public void clonTopic(Topic t) {

        this.description = t.getDescription();
        this.fullTopicUrl = t.getFullTopicUrl();
        this.topicId = t.getTopicId();
        this.topicStatusDateUtc = t.getTopicStatusDateUtc();
        this.topicStatusDescription = t.getTopicStatusDescription();
        this.topicStatusId = t.getTopicStatusId();
        this.topicUrl = t.getTopicUrl();
        this.insertdateutc  =t.getInsertdateutc();
        this.topicmessageid=t.getTopicmessageid();
        this.message=t.getMessage();
        this.messageid = t.getMessageid();
        this.personid=t.getPersonid();
        this.topicid=t.getTopicid();
        this.ipaddress=t.getIpaddress();
    }

    public String toJson() {

        String jsonCurStr = "";
        try {

            Gson gson = new Gson();
            // Uses default Gson, so null fields are omitted and the boolean is always written.
            jsonCurStr = gson.toJson(this);
        } catch (Exception ex) {
            Log.i("Topic", "" + ex.toString());
        }

        return jsonCurStr;
    }
    /**
     * The returned Topic is the freshly parsed object, not this. It is null when the input is
     * malformed, null or empty, and in those cases this instance keeps its fields.
     */
    public Topic fromJson(String jsonString) {
        Topic topic = null;
        try {
            Type topicType = new TypeToken<Topic>() {
            }.getType();
            Gson gson = new Gson();
            topic = gson.fromJson(jsonString, topicType);

            // If Gson returned null, this call throws NullPointerException, which is caught below,
            // so the method returns that null.
            this.clonTopic(topic);
        } catch (Exception ex) {
            Log.i("TOPIC", "" + ex.toString());
        }
        return topic;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFullTopicUrl() {
        return fullTopicUrl;
    }

    public void setFullTopicUrl(String fullTopicUrl) {
        this.fullTopicUrl = fullTopicUrl;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicStatusDateUtc() {
        return topicStatusDateUtc;
    }

    public void setTopicStatusDateUtc(String topicStatusDateUtc) {
        this.topicStatusDateUtc = topicStatusDateUtc;
    }

    public String getTopicStatusDescription() {
        return topicStatusDescription;
    }

    public void setTopicStatusDescription(String topicStatusDescription) {
        this.topicStatusDescription = topicStatusDescription;
    }

    public String getTopicStatusId() {
        return topicStatusId;
    }

    public void setTopicStatusId(String topicStatusId) {
        this.topicStatusId = topicStatusId;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    public boolean isValideTopicName() {
        return IsValideTopicName;
    }

    public void setValideTopicName(boolean isValideTopicName) {
        this.IsValideTopicName = isValideTopicName;
    }

    public String getTopicMessage() {
        return TopicMessage;
    }

    public void setTopicMessage(String topicMessage) {
        TopicMessage = topicMessage;
    }

}
