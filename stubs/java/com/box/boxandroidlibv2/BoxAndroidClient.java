// Stand-in for Box's Android client (not served, a sign-in service). It is the served
// net.box:boxjavalibv2 BoxClient, which gives authenticate and addOAuthRefreshListener.
package com.box.boxandroidlibv2;

import com.box.boxjavalibv2.BoxClient;
import com.box.boxjavalibv2.IBoxConfig;
import com.box.boxjavalibv2.jsonparsing.IBoxJSONParser;
import com.box.boxjavalibv2.jsonparsing.IBoxResourceHub;

public class BoxAndroidClient extends BoxClient
{
    public BoxAndroidClient(String clientId, String clientSecret, IBoxResourceHub hub, IBoxJSONParser parser, IBoxConfig config)
    {
        super(clientId, clientSecret, hub, parser, config);
    }
}
