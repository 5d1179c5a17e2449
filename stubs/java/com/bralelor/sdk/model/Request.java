// Stand-in for the platform SDK's request: the platform hands it over as JSON.
package com.bralelor.sdk.model;

import lombok.Data;

@Data
public class Request {
    /**
     * The cloud credential, itself a JSON string.
     */
    private String credential;
    private String regionId;
}
