/*
 * Starts a Spring context holding SpringUtils and a test bean, and checks that
 * BaseHelper.getService and getMapper both return that context's own instance. Try-with-resources
 * closes the context afterwards.
 */
package com.selnelix.common.core.helper;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.selnelix.common.core.utils.SpringUtils;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class BaseHelperTest {

    static class OrderService {
    }

    @Test
    void findsBeanOfRunningContext() {
        try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(SpringUtils.class, OrderService.class)) {
            assertSame(ctx.getBean(OrderService.class), BaseHelper.getService(OrderService.class));
            assertSame(ctx.getBean(OrderService.class), BaseHelper.getMapper(OrderService.class));
        }
    }
}
