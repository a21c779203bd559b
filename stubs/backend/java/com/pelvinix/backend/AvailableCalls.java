// Part of the backend stand-in (see Backend): the courier's available requests, his active service and taking a request.
package com.pelvinix.backend;

final class AvailableCalls {

    private final Backend backend;

    AvailableCalls(Backend backend) {
        this.backend = backend;
    }
}
