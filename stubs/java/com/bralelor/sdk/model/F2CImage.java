// Stand-in for the platform SDK's image.
package com.bralelor.sdk.model;

import lombok.Data;

@Data
public class F2CImage {
    private String id;
    private String name;
    private String region;
    /**
     * In seconds.
     */
    private long created;
}
