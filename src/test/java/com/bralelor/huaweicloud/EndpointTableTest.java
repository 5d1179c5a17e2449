/*
 * Runs JunitTest with System.out captured, then reads the JSON array that starts at the first '['
 * of the first printed line as endpoint nodes: 80 nodes, with vpc at index 0 and 15 and ces
 * starting at 16.
 */
package com.bralelor.huaweicloud;

import com.bralelor.huaweicloud.model.EndpointNode;
import com.google.gson.Gson;
import org.junit.Test;
import org.junit.runner.JUnitCore;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EndpointTableTest {

    @Test
    public void test2PrintsEightyNodesVpcFirst() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            assertTrue(JUnitCore.runClasses(JunitTest.class).wasSuccessful());
        } finally {
            // Restored in finally so that a failing run does not leave later output captured.
            System.setOut(out);
        }
        String line = printed.toString().trim().split("\n")[0];
        EndpointNode[] nodes = new Gson().fromJson(line.substring(line.indexOf('[')), EndpointNode[].class);
        assertEquals(80, nodes.length);
        assertEquals("https://vpc.af-south-1.myhuaweicloud.com", nodes[0].getEndpoint());
        assertEquals("vpc", nodes[15].getType());
        assertEquals("https://ces.af-south-1.myhuaweicloud.com", nodes[16].getEndpoint());
    }
}
