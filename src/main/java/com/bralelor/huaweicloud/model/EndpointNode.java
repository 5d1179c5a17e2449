/*
 * Lombok-generated getters and setters over region, service type and endpoint address.
 */
package com.bralelor.huaweicloud.model;

import lombok.Data;

import java.io.Serializable;

@Data
public class EndpointNode implements Serializable {
    private String region;
    private String type;
    private String endpoint;
}
