package com.solvetor.backendshared.objects.users;

/**
 * Ordered by progress: a merge only moves an order's status up. The names are stored in user
 * JSON.
 */
public enum OrderStatus {
    CREATED(0),
    PROCESSED(1);

    private final int value;

    OrderStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
