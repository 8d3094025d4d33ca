package com.lanmelio.mizudroid.sipstack;

/** Only a field or parameter type in code that nothing uses. */
final class Endpoint {
}
