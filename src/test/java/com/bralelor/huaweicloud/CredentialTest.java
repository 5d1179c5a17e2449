/*
 * Checks that the platform's JSON, whose credential field is itself an escaped JSON string, yields
 * the same parsed credential through both request types. Also checks that a credential set
 * directly comes back as the same object, so no parsing takes place.
 */
package com.bralelor.huaweicloud;

import com.bralelor.huaweicloud.model.HuaweiCloudCredential;
import com.bralelor.huaweicloud.request.GetImageRequest;
import com.bralelor.huaweicloud.request.IamRequest;
import com.bralelor.huaweicloud.request.LaunchInstanceRequest;
import com.google.gson.Gson;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CredentialTest {
    /**
     * Unescaped, the inner string holds ak, sk, projectId, endpoint and isPublic; language sits
     * beside it in the outer object.
     */
    private static final String JSON = "{\"credential\":\"{\\\"ak\\\":\\\"AK\\\",\\\"sk\\\":\\\"SK\\\",\\\"projectId\\\":\\\"p1\\\","
            + "\\\"endpoint\\\":\\\"http://127.0.0.1:1\\\",\\\"isPublic\\\":true}\",\"language\":\"zh_CN\"}";

    @Test
    public void platformJsonYieldsTheCredentialForEachRequestType() {
        // A raw Class array is used, so both entries must extend IamRequest for the loop
        // variable's type to hold.
        for (Class<? extends IamRequest> type : new Class[] {LaunchInstanceRequest.class, GetImageRequest.class}) {
            HuaweiCloudCredential credential = new Gson().fromJson(JSON, type).getHuaweiCloudCredential();
            assertEquals("AK", credential.getAk());
            assertEquals("p1", credential.getProjectId());
            assertEquals("http://127.0.0.1:1", credential.getEndpoint());
            assertTrue(credential.getIsPublic());
        }
    }

    @Test
    public void aCredentialThatWasSetIsUsedWithoutParsing() {
        IamRequest request = new Gson().fromJson(JSON, IamRequest.class);
        HuaweiCloudCredential set = HuaweiCloudCredential.builder().ak("other").build();
        request.setHuaweiCloudCredential(set);
        assertSame(set, request.getHuaweiCloudCredential());
    }
}
