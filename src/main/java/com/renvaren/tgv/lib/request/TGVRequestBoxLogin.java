package com.renvaren.tgv.lib.request;

/**
 * Event object that holds information passed when a Box login request is fired. 
 * 
 * If the <code>result</code> is set to true, <code>accessToken</code> and
 * <code>refreshToken</code> must be set.
 */
public class TGVRequestBoxLogin extends TGVRequestResultEvent {
    TGVRequestBoxLogin(Object source, TGVUserRequest request) {
        super(source, request);
    }
    
    /**
     * Both tokens stay null until the listener sets them. TGVRequest.notifyBoxLogin passes them to
     * the core as they are, so set both before answering a successful request.
     */
    private String accessToken;
    private String refreshToken;
    
    /**
     * Get the access token from the login request.
     * @return the access token
     */
    public String getAccessToken() { return accessToken; }
    /**
     * Set the access token from the login request.
     */
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    
    /**
     * Get the refresh token from the login request.
     * @return the refresh token
     */
    public String getRefreshToken() { return refreshToken; }
    /**
     * Set the refresh token from the login request.
     */
    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
}
