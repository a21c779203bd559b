// Part of the backend stand-in (see Backend): the courier's documents, their upload and the SIPLAFT evaluation.
package com.pelvinix.backend;

final class DocumentCalls {

    private final Backend backend;

    DocumentCalls(Backend backend) {
        this.backend = backend;
    }
}
