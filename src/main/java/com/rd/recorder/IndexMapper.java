/*
 * Turns one int index into another through its single method, mapIndex.
 */
package com.rd.recorder;

/**
 * int2int mapper
 */
public interface IndexMapper {
    int mapIndex(int index);
}
