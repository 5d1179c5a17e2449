/*
 * Holds the parameters for allocating a Huawei Cloud server: name, image, flavor, network and
 * subnet, security groups, optional floating IP and load-balancer membership, data disk and
 * placement. Lombok @Data generates its accessors, equals, hashCode and toString, and credential
 * handling comes from IamRequest.
 */
package com.bralelor.huaweicloud.request;

import java.util.List;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * hw云服务器分配资源的参数对象，包含磁盘、网络、安全组等
 *
 */
@Data
public class AllocateResourceRequest extends IamRequest {
    protected Logger log = LoggerFactory.getLogger(this.getClass());
    /**
     * 名称
     */
    private String name;
    /**
     * 安全组
     */
    private List<String> securityGroupNames;
    /**
     * 登陆密码
     **/
    private String sfLoginPassword;
    /**
     * 配置类型
     */
    private String flavorId;
    /**
     * 镜像id
     */
    private String imageId;
    private String customUserData;
    /**
     * 网络ID
     */
    private String networkIds;
    /**
     * 子网ID
     */
    private String subnetId;
    /**
     * 是否需要浮动ip
     */
    private boolean hasFloatIp;
    /**
     * 浮动ip pool
     */
    private String floatIpPool;
    /**
     * 浮动ip network
     */
    private String floatIpNetwork;
    /**
     * 负载均衡id
     */
    private String loadbalancerId;
    /**
     * 监听id
     */
    private String listenerId;
    private String poolId;
    /**
     * 负载均衡将转发到服务器的端口
     */
    private Integer protocolPort;
    /**
     * 密钥名称
     */
    private String keyName;
    /**
     * 可用区
     */
    private String availabilityZone;
    /**
     * 配置驱动器
     */
    private Boolean configDrive;
    /**
     * 元数据
     */
    private String metadata;
    /**
     * 用户数据
     */
    private String userdata = null;
    /**
     * 磁盘挂载点
     */
    private String diskMount;
    /**
     * 新增磁盘文件系统类型
     */
    private String diskFileSystem;
    /**
     * 新增磁盘数据大小
     */
    private int diskSize;
    /**
     * 删除实例时，是否保留磁盘数据
     */
    private boolean keepDiskWhenTerminate;
    /**
     * 虚机hostname
     */
    private String hostname;

    /**
     * These four plain strings have no defaults, so any left unset stays null.
     */
    private String resourceType;

    private String role;

    private String instanceId;

    private String projectId;

}
