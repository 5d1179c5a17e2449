/*
 * Pairs a list of endpoint records with a separate IAM endpoint; Lombok generates the accessors.
 */
package com.bralelor.huaweicloud.model;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class ConfigEntity implements Serializable {
    private List<EndpointNode> endpointNodes;
    private String iamPoint;
}
