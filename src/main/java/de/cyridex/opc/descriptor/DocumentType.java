/*
 * File formats for documentation, each carrying a file suffix exposed by a Lombok getter.
 */
package de.cyridex.opc.descriptor;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum DocumentType
{
    HTML ( "html" ),
    TEXT ( "txt" ),
    ;

    @Getter
    private final String suffix;
}
