/*
 * Three states a channel can be in: reading, writing or closed.
 */
package com.lanmelio.mizudroid.sipstack;

enum ChannelState {
	READING,
	WRITING,
	CLOSED;
}
