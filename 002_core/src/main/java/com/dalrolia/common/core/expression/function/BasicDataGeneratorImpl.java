/*
 * Draws random Double values spread uniformly over [min, max) from a java.util.Random, which
 * BasicFunction uses when it simulates an expression; the no-argument constructor uses [0, 1).
 */
package com.dalrolia.common.core.expression.function;

import com.dalrolia.common.core.expression.interfaces.DataGenerator;

import java.util.Random;

public class BasicDataGeneratorImpl implements DataGenerator {
    
    private Random randGen;
    private double min, max;
    
    public BasicDataGeneratorImpl() {
        this(0.0, 1.0);
    }
    
    public BasicDataGeneratorImpl(double min, double max) {
        initialize();
        setMin(min);
        setMax(max);
    }
    
    public void initialize() {
        randGen = new Random();
    }
    /**
     * Get a random value between min and max.
     * @return a random Double between min and max.
     */
    public Object nextData() {
        double r = randGen.nextDouble();
        // Scales nextDouble's [0, 1) onto the range, e.g. r = 0.25, min = 2, max = 6 gives 0.25 *
        // 4 + 2 = 3.0.
        r = (r * (max - min)) + min;
        return new Double(r);
    }
    
    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }
    
}
