package com.renvaren.tgv.lib.request;

/**
 * Event object that holds information passed when a Google Docs login request is fired. 
 */
public class TGVRequestGoogleDocsLogin extends TGVRequestResultEvent {
    TGVRequestGoogleDocsLogin(Object source, TGVUserRequest request) {
        super(source, request);
    }
    
    /**
     * Stays null until set. TGVRequest.notifyGoogleDocsLogin hands it to the core unchanged.
     */
    private String authCode;
    
    /**
     * Get the authorization code from the login request.
     * @return the authCode
     */
    public String getAuthCode() { return authCode; }
    /**
     * Set the authorization code for the login request.
     */
    public void setAuthCode(String authCode) { this.authCode = authCode; }
}
