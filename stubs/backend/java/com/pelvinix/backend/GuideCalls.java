// Part of the backend stand-in (see Backend): guide states (/estado), the states list and the couriers list.
package com.pelvinix.backend;

final class GuideCalls {

    private final Backend backend;

    GuideCalls(Backend backend) {
        this.backend = backend;
    }
}
