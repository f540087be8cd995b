/* Stand-in for the native SIP stack's SWIG binding: parameter of onInstantMessage (a MESSAGE request). */
package com.dortetix.gesua2;

public class OnInstantMessageParam {
    private String fromUri;
    private String toUri;
    private String contactUri;
    private String contentType;
    private String msgBody;

    public String getFromUri() {
        return fromUri;
    }

    public void setFromUri(String fromUri) {
        this.fromUri = fromUri;
    }

    public String getToUri() {
        return toUri;
    }

    public void setToUri(String toUri) {
        this.toUri = toUri;
    }

    public String getContactUri() {
        return contactUri;
    }

    public void setContactUri(String contactUri) {
        this.contactUri = contactUri;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }
}
