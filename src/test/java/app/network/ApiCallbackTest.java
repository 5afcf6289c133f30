package app.network;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.transsion.xuanniao.account.model.data.PolicyRes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stub.server.AccountServer;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTest {
    Context context;
    AccountServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        server = TestServer.start();
    }

    @Test
    public void plainAnswerReachesOnResult() {
        PolicyRes[] got = new PolicyRes[1];
        ApiClient client = new ApiClient(context);
        ApiCallback<PolicyRes> cb = new ApiCallback<PolicyRes>(context, PolicyRes.class) {
            @Override public void onReady() { client.post("/app/policy", Collections.singletonMap("code", "usage"), this); }
            @Override public void onResult(int status, PolicyRes result, String tag) { got[0] = result; }
        };
        client.post("/app/policy", Collections.singletonMap("code", "usage"), cb);
        TestServer.await(() -> got[0] != null);
        assertTrue(got[0].usageUrl.endsWith("/legal-agreement/usage"));
    }
}
