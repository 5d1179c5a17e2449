/*
 * Holds the parameters for launching one virtual machine: name and login, flavor and image,
 * network, elastic IP and bandwidth, load balancer, disks and billing. Lombok generates the
 * accessors.
 */
package com.bralelor.huaweicloud.request;

import lombok.Data;

import java.util.List;

/**
 * Lombok's generated equals and hashCode use only the fields declared here, not inherited ones,
 * because callSuper is not set.
 */
@Data
public class LaunchInstanceRequest extends BusiRequest {

    // 名称
    private String vmName;
    // 安全组
    private List<String> securityGroupNames;
    // 登录用户
    private String loginUser;
    // 登录密码
    private String loginPassword;
    // 登录端口
    private Integer loginPort;
    // 实例规格
    private String flavorId;
    // 镜像id
    private String imageId;
    // 自定义用户数据
    private String customUserData;
    // 主vpc
    private String networkIds;
    // 子网
    private List<String> subnetId;
    // 弹性公网ip
    private boolean hasFloatIp;
    private String floatIpPool;
    private String floatIpNetwork;
    // 弹性公网ip id
    private String floatIpId;
    /**
     * These load balancer ids and protocolPort stay null until set.
     */
    private String loadbalancerId;
    private String listenerId;
    private String poolId;
    private Integer protocolPort;
    private String keyName;
    // 可用区
    private String availabilityZone;
    // 可用域
    private String zone;
    /**
     * Boxed fields such as this and loginPort can be null, meaning not given.
     */
    private Boolean configDrive;
    private String metadata;
    // userdata
    private String userdata = null;
    // 数据盘大小
    private int diskSize;
    // 系统盘大小
    private int bootDiskSize;
    // 删除实例时，是否保留数据盘
    private boolean keepDiskWhenTerminate;
    // 删除实例时，是否保留弹性公网ip
    private boolean keepFloatingIpWhenTerminate;
    private String hostname;
    private String resourceType;
    private String role;
    // 系统盘规格
    private String diskType;
    private String resourceId;
    // 带宽大小
    private int bandwidthSize;
    // 带宽模式
    private String bandwidthType;
    // 弹性公网ip模式
    private String floatIpType;
    // 计费模式
    private String chargingMode;
    // 购买周期类型
    private String periodType;
    // 购买周期数
    private int periodNum;
    // 是否自动续费
    private boolean autoRenew;
    /**
     * Primitive fields default to false or 0 when never set.
     */
    private boolean autoPay;
}
