/*
 * Carries account keys, domain, project, endpoint and image settings; Lombok generates accessors,
 * equality and a builder for creating instances.
 */
package com.bralelor.huaweicloud.model;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

@Data
@Builder
@ToString
public class HuaweiCloudCredential {
    private String domainId;
    private String endpoint;
    private String ak;
    private String sk;
    private String projectId;
    private String imageType;
    private Boolean isPublic;
}
