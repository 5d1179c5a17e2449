package com.bralelor.huaweicloud;

import com.bralelor.huaweicloud.model.EndpointNode;
import com.bralelor.sdk.model.Request;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JunitTest {
    protected static Logger logger = LoggerFactory.getLogger(JunitTest.class);

    /**
     * The credential value is itself a JSON-encoded string nested inside the outer object, which
     * is why its quotes are escaped twice.
     */
    String json = "{\"credential\":\"{\\\"domainId\\\":\\\"YOUR_DOMAIN_ID\\\",\\\"ak\\\":\\\"YOUR_ACCESS_KEY\\\",\\\"sk\\\":\\\"YOUR_SECRET_KEY\\\",\\\"isPublic\\\":true}\",\"language\":\"zh_CN\"}";
    /**
     * JUnit 4 creates a fresh instance for each test method, so this parse runs again before every
     * test.
     */
    Request request = new Gson().fromJson(json, Request.class);

    private String toString(Object object){
        return new Gson().toJson(object);
    }

    @Test
    public void test2(){
        List<EndpointNode> endpointNodes = new ArrayList<>();
        String[] types = {
                "vpc","ces","ecs","evs","ims"
        };
        String[] regions = {
                "af-south-1",
                "ap-southeast-1",
                "ap-southeast-2",
                "ap-southeast-3",
                "cn-east-2",
                "cn-east-201",
                "cn-east-3",
                "cn-north-219",
                "cn-north-4",
                "cn-north-9",
                "cn-northeast-1",
                "cn-south-1",
                "cn-southwest-2",
                "la-south-2",
                "na-mexico-1",
                "sa-brazil-1"
        };
        // Types form the outer loop, so all sixteen regions for "vpc" come first, then "ces", and
        // so on, giving 5 × 16 = 80 records.
        endpointNodes = Arrays.stream(types).flatMap(
                type ->
                    Arrays.stream(regions).map(region ->{
                        return build(type,region);
                    })
        ).collect(Collectors.toList());
        System.out.println(toString(endpointNodes));
    }
    private EndpointNode build(String type, String region){
        String pre = "https://";
        String suffix = ".myhuaweicloud.com";
        EndpointNode endpointNode = new EndpointNode();
        endpointNode.setRegion(region);
        endpointNode.setType(type);
        String endpoint = pre + type + "." + region + suffix;
        endpointNode.setEndpoint(endpoint);
        return endpointNode;
    }
}
