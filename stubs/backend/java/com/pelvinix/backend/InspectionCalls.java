// Part of the backend stand-in (see Backend): the vehicle inspection questions and its record.
package com.pelvinix.backend;

final class InspectionCalls {

    private final Backend backend;

    InspectionCalls(Backend backend) {
        this.backend = backend;
    }
}
