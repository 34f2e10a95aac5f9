/*
 * Part of the gateway stand-in (see Gateway): help/FAQ and the customer-service agent.
 */
package server;

import java.util.Map;

class ServiceMethods {
    static void register(Map<String, Gateway.Method> m) {
    }
}
