/* Stand-in for the native SIP stack's SWIG binding: extra headers and body of an outgoing request. */
package com.dortetix.gesua2;

public class SipTxOption {
    private final SipHeaderVector headers = new SipHeaderVector();
    private String contentType = "";
    private String msgBody = "";

    public SipHeaderVector getHeaders() {
        return headers;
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
