package com.bralerex.igservice.utils;

public class MemoryHelper {

    /**
     * Heap that the VM can still hand out: the maximum less what is in use now.
     */
    public static long availableHeapSizeInBytes() {
        Runtime runtime = Runtime.getRuntime();
        // E.g. max 256 MB with 100 MB in use leaves 156 MB.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }
}
