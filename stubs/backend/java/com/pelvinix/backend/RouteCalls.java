// Part of the backend stand-in (see Backend): the courier's route points and their arrival and departure reports.
package com.pelvinix.backend;

final class RouteCalls {

    private final Backend backend;

    RouteCalls(Backend backend) {
        this.backend = backend;
    }
}
