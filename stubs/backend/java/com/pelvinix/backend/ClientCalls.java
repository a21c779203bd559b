// Part of the backend stand-in (see Backend): the client's requests, their courier and cancelling one.
package com.pelvinix.backend;

final class ClientCalls {

    private final Backend backend;

    ClientCalls(Backend backend) {
        this.backend = backend;
    }
}
