// Stand-in for the platform SDK's instance.
package com.bralelor.sdk.model;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class F2CInstance {
    private String name;
    private String localIP;
    private String remoteIP;
    private List<String> ipArray;
    private String region;
    private String zone;
    private Date created;
    private long createTime;
    private String imageId;
    private String instanceId;
    private String instanceUUID;
    private String resourceId;
    private String instanceType;
    private String instanceTypeDescription;
    private String os;
    private String instanceStatus;
    private int cpu;
    private int memory;
    private int disk;
    private String projectId;
}
