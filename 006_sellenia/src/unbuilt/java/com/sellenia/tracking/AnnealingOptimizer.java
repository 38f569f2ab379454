/*
 * Minimizes fitness by simulated annealing over a PositionSolution. Each step copies the current
 * solution, perturbs one parameter, applies and scores the copy, and may keep it. Every 10 steps
 * the temperature cools, the move range shrinks and the fitness weight drops; every 50 steps the
 * loop checks whether to stop. The final solution is applied and stored as bestSolution before
 * getResult is returned.
 */
package com.sellenia.tracking;

public class AnnealingOptimizer extends RadioFitter {
    double minB = 20.0;
    double minC = 2.0;
    @Override
    public double solve() {
        PositionSolution current = new PositionSolution(this, initialSolution);
        int steps = 0;
        double weight = 1.0;
        // initialize annealing parameters
        prepareSolution(current);
        applySolution(current);
        double f = fitness(weight);
        maxMove = 1.0 / bounds.getSize();
        double currentEnergy = f;
        double startEnergy = 10.0;
        // The temperature runs from 10 down to 0.005. At 0.93 per cooling that takes 105 coolings,
        // reached at step 1050, which is also a termination check, so unless the time limit hits
        // first the loop stops there, before the 2000-step cap.
        double minEnergy = startEnergy / 2000.0;
        int minSteps = 0;
        double alpha = 0.93; double beta = 0.99;
        int tab = 10;
        int relief = 50;
        int nextCool = tab; // next cooling step
        int nextRelief = relief; // next termination check
        int forced = 2000;
        boolean terminated = false;
        int correction = 0;
        PositionSolution deepest = initialSolution;
        long end = System.currentTimeMillis();
        long seconds = 10000; // time limit in milliseconds
        int accepted = 0;
        while (!terminated) {
            PositionSolution child = new PositionSolution(this, current);
            // apply a mutation
            perturb(child);
            applySolution(child);
            double g = fitness(weight);
            // Lower fitness is better. A child that scores lower is always kept, a worse one with
            // probability exp(diff / temperature), and an equal one always, since exp(0) is 1 and
            // r < 1.
            double diff = currentEnergy - g;
            double r = random.nextDouble();
            boolean done = true;
            // check acceptance with regard to current energy
            if (diff <= 0) {
                done = r < Math.exp(diff / startEnergy);
                if (done)
                    ++accepted;
            }
            // check for retention
            if (done) {
                current = child;
                currentEnergy = g;
            }
            // check for cooldown phase
            if (steps >= nextCool) {
                nextCool += tab;
                startEnergy *= alpha;
                maxMove *= beta;
                weight = Math.max(0.0, weight - 0.05);
                // The weight has changed, so the current solution is rescored under it before the
                // next comparison.
                applySolution(current);
                currentEnergy = fitness(weight);
            }
            if (steps >= nextRelief) {
                if (startEnergy < minEnergy || steps > forced || System.currentTimeMillis() - end > seconds) {
                    terminated = true;
                }
                new PositionSolution(this, current);
                nextRelief += relief;
                if (verbose) {
                    System.err.println("Steps: " + steps + " temp: " + startEnergy + " maxMove: " + maxMove * bounds.getSize() + " minW: " + weight
                            + " fit: " + currentEnergy);
                    System.err.println("Solution: " + current);
                }
            }
            ++steps;
        }
        // The last child applied may have been rejected, so current is applied again.
        applySolution(current);
        bestSolution = current;
        System.err.println("Air absorption final solution = " + bestSolution.air);
        return getResult();
    }

    // apply a random perturbation to one parameter of the solution
    private void perturb(PositionSolution solution) {
        // Without fixedPosition the odds are 0.3 shift, 0.2 step scale, 0.1 score and 0.4 air.
        // With fixedPosition, r is scaled to [0,0.7), giving about 0.29, 0.14 and 0.57.
        double r = random.nextDouble();
        if (!fixedPosition) {
            r = r - 0.3;
            if (r < 0) {
                shiftPosition(solution);
                return;
            }
        } else
            r = r * 0.7;
        r = r - 0.2;
        if (r < 0) {
            scaleStep(solution);
            return;
        }
        if (r - 0.1 < 0) {
            perturbC(solution);
            return;
        }
        perturbB(solution);
    }

    // add a random vector within the current move range
    void shiftPosition(PositionSolution solution) {
        // Each coordinate moves by at most half of maxMove either way; z is left unchanged.
        double dX = (random.nextDouble() - 0.5) * maxMove;
        double dY = (random.nextDouble() - 0.5) * maxMove;
        solution.position.add(dX, dY, 0);
    }

    void scaleStep(PositionSolution solution) {
        double increment = random.nextDouble() + 0.5; // in [0.5,1.5[
        solution.power *= increment;
        solution.power = MathUtil.limit(solution.power, 0.001, 0.1); 
    }

    void perturbB(PositionSolution solution) {
        // air absorption, bounded below by minB
        double boundConstraint = (Math.max(minB, solution.air + 2 * random.nextDouble() - 1.0));
        solution.air = boundConstraint;
    }

    void perturbC(PositionSolution solution) {
        // score, bounded below by minC
        double boundConstraint = Math.max(minC, solution.score + random.nextDouble() - 0.5);
        solution.score = boundConstraint;
    }
}
