// Part of the backend stand-in (see Backend): the lists of the new-request screens and creating a request.
package com.pelvinix.backend;

final class RequestCalls {

    private final Backend backend;

    RequestCalls(Backend backend) {
        this.backend = backend;
    }
}
