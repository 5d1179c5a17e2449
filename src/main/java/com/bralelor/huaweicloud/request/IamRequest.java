/*
 * Adds a typed Huawei Cloud credential to Request, parsed lazily with Gson from the JSON string
 * returned by getCredential().
 */
package com.bralelor.huaweicloud.request;

import com.bralelor.huaweicloud.model.HuaweiCloudCredential;
import com.bralelor.sdk.model.Request;
import com.google.gson.Gson;
import lombok.Data;

@Data
public class IamRequest extends Request {
    private HuaweiCloudCredential huaweiCloudCredential;

    public HuaweiCloudCredential getHuaweiCloudCredential() {
        // Parsing happens only while the field is null. Later changes to the raw string are not
        // seen, and a null parse result is retried on the next call.
        if (null == huaweiCloudCredential) {
            huaweiCloudCredential = new Gson().fromJson(getCredential(), HuaweiCloudCredential.class);
        }
        return huaweiCloudCredential;
    }

    /**
     * A value set here wins and skips parsing.
     */
    public void setHuaweiCloudCredential(HuaweiCloudCredential huaweiCloudCredential) {
        this.huaweiCloudCredential = huaweiCloudCredential;
    }
}
