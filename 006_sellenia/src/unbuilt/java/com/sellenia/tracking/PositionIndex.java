/*
 * Indexes the vertices of a graph built from rail paths, which are divided into zones with
 * centers, and grid parts, which are made of cells. Vertex indices below pointCount are rail
 * vertices with a RailPosition; the rest are grid vertices with a cell estimate. The count methods
 * map a rail or grid position to a vertex id. setBin and setItem spread a unit weight over nearby
 * vertices, and addEvent and addEventRange offer weighted transitions to neighbours through a
 * callback. getBin and getItem walk k steps along the edge between two vertices, using getSlot to
 * pick the direction. None of these methods assigns the arrays or counts, so those must be filled
 * before use.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.BasicMathUtils;

public class PositionIndex implements ParticleStore {
    GraphNode vertices[];
    /**
     * Reported by getSize. It is separate from pointCount, which divides rail vertices from the
     * rest.
     */
    int vertexCount = 0;
    RailPath segments[];
    ZonePart grids[];
    /**
     * Indices below this count are read through getEntry as rail positions. Indices at or above it
     * are read through getEstimate as grid cells.
     */
    int pointCount;
    int featureCount;
    /**
     * Indexed by a short first and a position second, through countSpecies and getTribe.
     */
    public Anchor[][] cells;

    @Override
    public int getSize() {
        return vertexCount;
    }

    @Override
    public int getCapacity() {
        return pointCount;
    }

    @Override
    public int getStep() {
        return featureCount;
    }

    @Override
    public int countSpecies(short word0)
    {
        return cells[word0].length;
    }

    @Override
    public Anchor getTribe(short word0, int i) {
        return cells[word0][i];
    }

    @Override
    public boolean isActive(int i)
    {
        return i < pointCount;
    }

    public GraphNode getVertex(int i) {
        return vertices[i];
    }

    @Override
    public int countBin(RailPosition railposition) {
        return countTribe(railposition.segment, railposition.offset);
    }

    @Override
    public int countItem(ZoneConnection zoneconnection) {
        return countCell(zoneconnection.zone, zoneconnection.column, zoneconnection.row);
    }

    @Override
    public int countTribe(short word0, int i) {
        // zoneAt gives the vertex whose zone holds this offset, or null, which becomes -1.
        GraphNode graphnode = segments[word0].zoneAt(i);
        return graphnode != null ? graphnode.id : -1;
    }

    @Override
    public int countCell(short word0, int i, int j) {
        // The same contract for grids: the cell's vertex id, or -1 for an empty cell.
        GraphNode graphnode = grids[word0].getCell(i, j);
        return graphnode != null ? graphnode.id : -1;
    }

    @Override
    public RailPosition getEntry(int i) {
        // Meaningful only for rail vertices, those below pointCount.
        return vertices[i].trackingProfile;
    }

    @Override
    public ZoneConnection getRecord(int i) {
        // The grid cell of a vertex, used for indices at or above pointCount.
        return vertices[i].estimate;
    }

    @Override
    public void addRecord(short word0, int i, int j,PointHandler pointhandler) {
        segments[word0].forEachZone(i, j, pointhandler);
    }

    @Override
    public void addRecordRange(short word0, int i, int j, int k, int l,PointHandler pointhandler) {
        grids[word0].forEachCell(i, j, k, l, pointhandler);
    }

    /**
     * Spreads a total weight of 1 over the zone vertices nearest the rail position. It
     * interpolates linearly between zone centers or, beyond the rail's outer centers, shares the
     * weight with the connected rails.
     */
    @Override
    public void setBin(RailPosition railposition,ParameterSetter parametersetter) {
        int i = railposition.segment;
        RailPath railpath = segments[i];
        int j = railposition.offset;
        if(j >= railpath.getStartPosition() && j <= railpath.getLastCenter()) {
            int k = railpath.zoneIndexOf(j);
            int l = railpath.centerOf(k);
            GraphNode graphnode = railpath.zones[k];
            // Exactly on a center, that zone takes the whole weight.
            if(l == j) {
                parametersetter.apply(graphnode, 1.0D);
            } else
            {
                GraphNode graphnode2;
                // Past the center, the weight is shared with the next zone. With centers 10 and 20
                // and offset 14, d1 is 0.4, so zone k gets 0.6 and zone k+1 gets 0.4.
                if(l < j) {
                    graphnode2 = railpath.zones[k + 1];
                    int k1 = railpath.centerOf(k + 1);
                    double d1 = (double)(j - l) / (double)(k1 - l);
                    parametersetter.apply(graphnode, 1.0D - d1);
                    parametersetter.apply(graphnode2, d1);
                } else
                {
                    // Before the center, the weight is shared with the previous zone. With centers
                    // 10 and 20, offset 16 and zone k centered at 20, d2 is 0.6 for zone k and 0.4
                    // for zone k-1.
                    graphnode2 = railpath.zones[k - 1];
                    int l1 = railpath.centerOf(k - 1);
                    double d2 = (double)(j - l1) / (double)(l - l1);
                    parametersetter.apply(graphnode, d2);
                    parametersetter.apply(graphnode2, 1.0D - d2);
                }
            }
        } else
        {
            // outside the rail's zone centers: share the weight with the connected rails
            int l2;
            int l4;
            RailConnection arailconnection[];
            GraphNode graphnode3;
            // l2 is this end's own margin and l4 the overhang. Before the start, the overhang is
            // measured from the start position and backward connections are used. After the last
            // center, it is measured from that center, and the trailing length and forward
            // connections are used.
            if(j < railpath.getStartPosition()) {
                graphnode3 = railpath.getFirstZone();
                l2 = railpath.getStartPosition();
                l4 = l2 - j;
                arailconnection = railpath.railway.getConnections(Direction.BACKWARD);
            } else
            {
                graphnode3 = railpath.getLastZone();
                l2 = railpath.getTrailingLength();
                l4 = j - railpath.getLastCenter();
                arailconnection = railpath.railway.getConnections(Direction.FORWARD);
            }
            double d3 = 0.0D;
            // A dead end keeps the whole weight on its own end zone.
            if(arailconnection.length == 0)
                parametersetter.apply(graphnode3, 1.0D);
            else
            {
                for(int i2 = 0; i2 < arailconnection.length; i2++) {
                    RailConnection railconnection = arailconnection[i2];
                    int i3 = railconnection.segment;
                    RailPath railpath2 = segments[i3];
                    // j3 subtracts the overhang from this end's margin, and k2 adds the
                    // neighbour's start position or trailing length, depending on which of its
                    // ends joins.
                    int j3 = l2 - l4;
                    GraphNode graphnode4;
                    int k2;
                    if(railconnection.direction == Direction.BACKWARD) {
                        graphnode4 = railpath2.getFirstZone();
                        k2 = j3 + railpath2.getStartPosition();
                    } else
                    {
                        graphnode4 = railpath2.getLastZone();
                        k2 = j3 + railpath2.getTrailingLength();
                    }
                    // d4 goes to the neighbour's end zone and 1 - d4 to this rail's end zone, each
                    // divided by the number of connections, so the weights still sum to 1. With l2
                    // = 10, l4 = 4 and a neighbour start position of 10, k2 is 16, d4 is 0.2 and
                    // this end keeps 0.8.
                    double d4 = (double)l4 / (double)(l4 + k2);
                    double d5 = 1.0D - d4;
                    // A negative weight is only reported on standard error; the weights are still
                    // applied.
                    if(d5 < 0.0D || d4 < 0.0D)
                        System.err.println((new StringBuilder()).append("Dist1=").append(l4).append(" Dist2=").append(k2).append(" w1=").append(d5).append(" w2=").append(d4).toString());
                    d3 += d5 / (double)arailconnection.length;
                    parametersetter.apply(graphnode4, d4 / (double)arailconnection.length);
                }

                // This rail's end zone is applied once, with its summed share, after all the
                // neighbours.
                parametersetter.apply(graphnode3, d3);
            }
        }
    }

    @Override
    public void setItem(ZoneConnection zoneconnection,ParameterSetter parametersetter) {
        grids[zoneconnection.zone].accumulateWeights(zoneconnection.column, zoneconnection.row, parametersetter);
    }

    /**
     * Offers the step from the zone holding offset i to its neighbour in the direction given by
     * the sign of j. l is the signed distance from that zone's center.
     */
    @Override
    public void addEvent(short word0, int i, int j,PairAcceptanceTest pairacceptancetest)
    {
        RailPath railpath = segments[word0];
        int k = railpath.zoneIndexOf(i);
        GraphNode graphnode = railpath.zones[k];
        int l = i - railpath.centerOf(k);
        // When j >= 0 the step is forward: to the next zone on this rail or, past the last zone,
        // to each forward connection in turn with weight 1 / count, for example 0.5 each for two
        // connections.
        if(j >= 0) {
            if(k < railpath.zones.length - 1)
                pairacceptancetest.accept(graphnode, railpath.zones[k + 1], l, 1.0D);
            else
            {
                RailConnection arailconnection[] = railpath.railway.getConnections(Direction.FORWARD);
                if(arailconnection != null && arailconnection.length != 0) {
                    double d = 1.0D / (double)arailconnection.length;
                    for(int i1 = 0; i1 < arailconnection.length; i1++) {
                        RailConnection railconnection = arailconnection[i1];
                        RailPath railpath1 = segments[railconnection.segment];
                        // A connection joined BACKWARD enters the other rail at its first zone,
                        // otherwise at its last. A false return from accept stops the remaining
                        // offers.
                        if(!pairacceptancetest.accept(graphnode, railconnection.direction == Direction.BACKWARD ? railpath1.getFirstZone() : railpath1.getLastZone(), l, d))
                            break;
                    }

                } else
                {
                    // With no connection, the pair gets a null target, so the test sees a dead
                    // end.
                    pairacceptancetest.accept(graphnode, null, l, 1.0D);
                }
            }
        } else
        {
            // Going backward, the distance is negated so that it counts toward the previous zone.
            int j1 = -l;
            if(k > 0)
                pairacceptancetest.accept(graphnode, railpath.zones[k - 1], j1, 1.0D);
            else
            {
                RailConnection arailconnection1[] = railpath.railway.getConnections(Direction.BACKWARD);
                if(arailconnection1 != null && arailconnection1.length != 0) {
                    double d1 = 1.0D / (double)arailconnection1.length;
                    for(int j2 = 0; j2 < arailconnection1.length; j2++) {
                        RailConnection railconnection1 = arailconnection1[j2];
                        RailPath railpath2 = segments[railconnection1.segment];
                        if(!pairacceptancetest.accept(graphnode, railconnection1.direction == Direction.BACKWARD ? railpath2.getFirstZone() : railpath2.getLastZone(), j1, d1))
                            break;
                    }

                } else
                {
                    pairacceptancetest.accept(graphnode, null, j1, 1.0D);
                }
            }
        }
    }

    /**
     * The grid variant: i and j give the cell and k and l the movement step. An empty cell offers
     * nothing.
     */
    @Override
    public void addEventRange(short word0, int i, int j, int k, int l,  PairAcceptanceTest pairacceptancetest) {
        ZonePart zonepart = grids[word0];
        Anchor graphnode = zonepart.getCell(i, j);
        if(graphnode == null)
            return;
        CellAxis aneighboredge[] = graphnode.getSourceInfos();
        // A cell without neighbour edges offers one pair with a null target, zero distance and
        // full weight.
        if(aneighboredge == null || aneighboredge.length == 0) {
            pairacceptancetest.accept(graphnode, null, 0, 1.0D);
            return;
        }
        ZoneConnection zoneconnection = graphnode.getEstimate();
        // k1 and l1 are the cell's offset from the vertex's own estimate cell. Projecting them
        // onto edge directions gives the distances passed to accept.
        int k1 = i - zoneconnection.column;
        int l1 = j - zoneconnection.row;
        if(aneighboredge.length == 1) {
            CellAxis neighboredge = aneighboredge[0];
            // With a single edge, the projection is onto its direction scaled by its length, and
            // that edge takes the whole weight.
            int j2 = (int)BasicMathUtils.getProjectionLength(k1, l1, neighboredge.direction[0] * neighboredge.length, neighboredge.direction[1] * neighboredge.length);
            pairacceptancetest.accept(graphnode, aneighboredge[0].target, j2, 1.0D);
        } else
        {
            if(k == 0 && l == 0) {
                // With no movement, every edge gets an equal share, such as 1/3 each for three
                // edges.
                double d = 1.0D / (double)aneighboredge.length;
                for(int k2 = 0; k2 < aneighboredge.length; k2++) {
                    CellAxis neighboredge1 = aneighboredge[k2];
                    int i3 = (int)BasicMathUtils.getProjectionLength(k1, l1, neighboredge1.direction[0], neighboredge1.direction[1]);
                    pairacceptancetest.accept(graphnode, aneighboredge[k2].target, i3, d);
                }

            } else
            {
                int i1 = i + k;
                int j1 = j + l;
                CellAxis neighboredge2 = null;
                CellAxis neighboredge3 = null;
                double d1 = 0.0D;
                double d2 = 0.0D;
                // pick the neighbours nearest to the movement direction on either side
                for(int l2 = 0; l2 < aneighboredge.length; l2++) {
                    CellAxis neighboredge4 = aneighboredge[l2];
                    // Measures the signed angle between the movement and the vector from the
                    // current cell to each neighbour's end cell. Each angle is also shifted by 2π
                    // to the other side, so both sides get a candidate even when every neighbour
                    // lies on one side. neighboredge2 ends with the negative angle nearest zero,
                    // and neighboredge3 with the smallest non-negative one.
                    double d4 = BasicMathUtils.getSignedVectorAngle(k, l, (zoneconnection.column + neighboredge4.direction[0] * neighboredge4.length) - i, (zoneconnection.row + neighboredge4.direction[1] * neighboredge4.length) - j);
                    if(d4 < 0.0D) {
                        if(neighboredge2 == null || d4 > d1) {
                            neighboredge2 = neighboredge4;
                            d1 = d4;
                        }
                        d4 = 6.2831853071795862D + d4;
                        if(neighboredge3 == null || d4 < d2) {
                            neighboredge3 = neighboredge4;
                            d2 = d4;
                        }
                    } else
                    {
                        if(neighboredge3 == null || d4 < d2) {
                            neighboredge3 = neighboredge4;
                            d2 = d4;
                        }
                        d4 = -6.2831853071795862D + d4;
                        if(neighboredge2 == null || d4 > d1) {
                            neighboredge2 = neighboredge4;
                            d1 = d4;
                        }
                    }
                }

                // d3 is the angular gap between the two picks, and the nearer pick gets the larger
                // share. With angles -0.1 and 0.9, d5 = 0.9 goes to neighboredge2 and 0.1 to
                // neighboredge3.
                double d3 = (-d1 + d2);
                double d5 = d2 / d3;
                double d6 = 1.0D - d5;
                int j3 = (int)BasicMathUtils.getProjectionLength(k1, l1, neighboredge2.direction[0], neighboredge2.direction[1]);
                pairacceptancetest.accept(graphnode, neighboredge2.target, j3, d5);
                j3 = (int)BasicMathUtils.getProjectionLength(k1, l1, neighboredge3.direction[0], neighboredge3.direction[1]);
                pairacceptancetest.accept(graphnode, neighboredge3.target, j3, d6);
            }
        }
    }

    /**
     * Returns the rail position reached after walking k steps from vertex i toward vertex j, or
     * null when that point is not on a rail. From a rail vertex, the walk first stays on i's
     * segment, in the direction getSlot gives.
     */
    @Override
    public RailPosition getBin(int i, int j, int k) {
        if(isActive(i)) {
            RailPosition railposition = getEntry(i);
            RailPath railpath = segments[railposition.segment];
            int l;
            if(getSlot(i, j) == Direction.FORWARD) {
                int k1 = railpath.railway.getLength();
                // Forward, l is the room left to the rail's end. With length 100 and offset 90, k
                // = 5 stays at offset 95.
                l = k1 - railposition.offset;
                if(k < l)
                    return new RailPosition(railposition.segment, railposition.offset + k);
            } else
            {
                // Backward, the room is the offset itself, and a k equal to it still lands on
                // offset 0.
                int l1 = railposition.offset;
                l = l1;
                if(k <= l)
                    return new RailPosition(railposition.segment, railposition.offset - k);
            }
            // The overflow i1 continues on j's rail: from its start if j's slot toward i is
            // BACKWARD, otherwise from its end, capped at length - 1. With length 100, offset 90
            // and k = 15 forward, i1 is 5.
            int i1 = k - l;
            if(isActive(j)) {
                RailPosition railposition1 = getEntry(j);
                RailPath railpath1 = segments[railposition1.segment];
                if(getSlot(j, i) == Direction.BACKWARD)
                    return new RailPosition(railposition1.segment, i1);
                else
                    return new RailPosition(railposition1.segment, Math.min(railpath1.railway.getLength() - 1, railpath1.railway.getLength() - i1));
            } else
            {
                return null;
            }
        }
        // From a grid vertex, the edge to rail vertex j is j1 long. Its rail part starts after j1
        // minus j's distance to the rail end on the entry side, and a walk that stops before it
        // gives null.
        if(isActive(j)) {
            int j1 = vertices[i].findSourceInfo(j).length;
            RailPosition railposition2 = getEntry(j);
            RailPath railpath2 = segments[railposition2.segment];
            if(getSlot(j, i) == Direction.FORWARD) {
                int i2 = railpath2.railway.getLength();
                // With edge length 20, rail length 100 and offset 95, the rail part starts at 15,
                // so k = 18 gives j2 = 3 and offset 97.
                int j2 = k - (j1 - (i2 - railposition2.offset));
                if(j2 <= 0)
                    return null;
                else
                    return new RailPosition(railposition2.segment, railpath2.railway.getLength() - j2);
            }
            int k2 = k - (j1 - railposition2.offset);
            if(k2 <= 0)
                return null;
            else
                return new RailPosition(railposition2.segment, k2);
        } else
        {
            return null;
        }
    }

    /**
     * Mirrors getBin: returns the grid cell reached after k steps from i toward j, or null when
     * the point lies on a rail.
     */
    @Override
    public ZoneConnection getItem(int i, int j, int k) {
        if(isActive(i)) {
            RailPosition railposition = getEntry(i);
            RailPath railpath = segments[railposition.segment];
            int l;
            if(getSlot(i, j) == Direction.FORWARD) {
                int i1 = railpath.railway.getLength();
                l = i1 - railposition.offset;
                if(k < l)
                    return null;
            } else
            {
                int j1 = railposition.offset;
                l = j1;
                if(k <= l)
                    return null;
            }
            int k1 = k - l;
            // A walk from one rail vertex to another never yields a cell.
            if(isActive(j))
                return null;
            Anchor graphnode2 = vertices[i];
            ZoneConnection zoneconnection = vertices[j].getEstimate();
            CellAxis neighboredge1 = graphnode2.findSourceInfo(j);
            // Since l + k1 equals k, j2 is the edge length minus k, counted back from j's cell.
            // With an edge of length 10 and k = 7, the cell is 3 steps back from j's cell along
            // the edge direction.
            int j2 = neighboredge1.length - (l + k1);
            return new ZoneConnection(zoneconnection.zone, (int)(zoneconnection.column - neighboredge1.direction[0] * (double)j2), (int)(zoneconnection.row - neighboredge1.direction[1] * (double)j2));
        }
        Anchor graphnode = vertices[i];
        CellAxis neighboredge = graphnode.findSourceInfo(j);
        if(isActive(j)) {
            // l2 is the grid part of the edge before j's rail begins. Inside it, the cell is i's
            // estimate plus k times the edge direction, truncated to int.
            int k2 = neighboredge.length;
            RailPosition railposition2 = getEntry(j);
            RailPath railpath2 = segments[railposition2.segment];
            int l2;
            if(getSlot(j, i) == Direction.FORWARD)
                l2 = k2 - (railpath2.railway.getLength() - railposition2.offset);
            else
                l2 = k2 - railposition2.offset;
            if(k < l2) {
                ZoneConnection zoneconnection1 = graphnode.getEstimate();
                return new ZoneConnection(zoneconnection1.zone, (int)((double)zoneconnection1.column + neighboredge.direction[0] * (double)k), (int)((double)zoneconnection1.row + neighboredge.direction[1] * (double)k));
            } else
            {
                return null;
            }
        } else
        {
            // Between two grid vertices, no bound on k is checked.
            ZoneConnection zoneconnection2 = graphnode.getEstimate();
            return new ZoneConnection(zoneconnection2.zone, (int)((double)zoneconnection2.column + neighboredge.direction[0] * (double)k), (int)((double)zoneconnection2.row + neighboredge.direction[1] * (double)k));
        }
    }

    /**
     * Decides whether vertex i leaves toward j in the FORWARD or the BACKWARD rail direction; a
     * non-rail i always gets FORWARD.
     */
    @Override
    public Direction getSlot(int i, int j) {
        if(i < pointCount) {
            RailPosition railposition = getEntry(i);
            if(j < pointCount) {
                RailPosition railposition1 = getEntry(j);
                // On the same segment, the order of the offsets decides, and equal offsets give
                // BACKWARD.
                if(railposition.segment == railposition1.segment)
                    if(railposition.offset < railposition1.offset)
                        return Direction.FORWARD;
                    else
                        return Direction.BACKWARD;
            }
            RailPath railpath = segments[railposition.segment];
            int k = railpath.zoneIndexOf(railposition.offset);
            // Otherwise the zone index of i's offset decides: any zone after the first gives
            // FORWARD, and the first zone of a rail with several zones gives BACKWARD.
            if(k > 0)
                return Direction.FORWARD;
            if(k == 0 && railpath.zones.length > 1)
                return Direction.BACKWARD;
            // A single-zone rail looks for j's segment among its backward rail connections, or for
            // j's zone among its backward zone connections when j is a grid vertex; no match gives
            // FORWARD.
            if(j < pointCount) {
                RailPosition railposition2 = getEntry(j);
                RailConnection arailconnection[] = railpath.railway.getConnections(Direction.BACKWARD);
                for(int i1 = 0; i1 < arailconnection.length; i1++)
                    if(arailconnection[i1].segment == railposition2.segment)
                        return Direction.BACKWARD;

            } else
            {
                ZoneConnection zoneconnection = getRecord(j);
                ZoneConnection azoneconnection[] = railpath.railway.getZoneConnections(Direction.BACKWARD);
                for(int l = 0; l < azoneconnection.length; l++)
                    if(azoneconnection[l].zone == zoneconnection.zone)
                        return Direction.BACKWARD;

            }
            return Direction.FORWARD;
        } else
        {
            return Direction.FORWARD;
        }
    }

    @Override
    public double[] getValues(int i, int j)
    {
        // The direction vector of i's edge toward j, returned as stored.
        return vertices[i].findSourceInfo(j).direction;
    }

    @Override
    public double[] getRow(int word0) {
        // The segment's forwardOffsets array itself.
        return segments[word0].forwardOffsets;
    }

    /**
     * Resolves a particle to a vertex and returns that vertex's first signal source id, or -1 when
     * there is no particle, no vertex or no id.
     */
    @Override
    public long getKey(Particle particle) {
        if(particle == null)
            return -1L;
        int i = -1;
        // A ScanSample is placed on a rail, with channel as segment and frequency as offset. Any
        // other particle must be a MeasurementRecord, whose channel, frequency and cellIndex give
        // zone, column and row, or the cast throws.
        if(particle instanceof ScanSample) {
            ScanSample scansample = (ScanSample)particle;
            i = countTribe(scansample.channel, scansample.frequency);
        } else
        {
            MeasurementRecord measurementrecord = (MeasurementRecord)particle;
            i = countCell(measurementrecord.channel, measurementrecord.frequency, measurementrecord.cellIndex);
        }
        if(i >= 0) {
            Anchor graphnode = getVertex(i);
            if(graphnode != null) {
                long al[] = graphnode.getSignalSourceIds();
                if(al != null && al.length > 0)
                    return al[0];
            }
        }
        return -1L;
    }

    /**
     * Uses the same vertex lookup as getKey but returns the map id of the vertex's owner.
     */
    @Override
    public long getParentKey(Particle particle) {
        if(particle == null)
            return -1L;
        int i = -1;
        if(particle instanceof ScanSample) {
            ScanSample scansample = (ScanSample)particle;
            i = countTribe(scansample.channel, scansample.frequency);
        } else
        {
            MeasurementRecord measurementrecord = (MeasurementRecord)particle;
            i = countCell(measurementrecord.channel, measurementrecord.frequency, measurementrecord.cellIndex);
        }
        if(i >= 0) {
            Anchor graphnode = getVertex(i);
            if(graphnode != null)
                return graphnode.getOwner().getMapId();
        }
        return -1L;
    }

    @Override
    public Anchor getPool(int i) {
        // Returns the same vertex as getVertex.
        return getVertex(i);
    }
}
