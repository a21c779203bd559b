// Part of the backend stand-in (see Backend): the courier's service lists, states, novelties, trace and the signature upload.
package com.pelvinix.backend;

final class CourierCalls {

    private final Backend backend;

    CourierCalls(Backend backend) {
        this.backend = backend;
    }
}
