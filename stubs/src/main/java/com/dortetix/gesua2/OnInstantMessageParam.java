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

    public String getToUri() {
        return toUri;
    }

    public String getContactUri() {
        return contactUri;
    }

    public String getContentType() {
        return contentType;
    }

    public String getMsgBody() {
        return msgBody;
    }
}
