package com.sellenia.tracking;

import com.sellenia.modelservice.Building;
import com.sellenia.modelservice.BuildingService;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.FloorMapAssociation;
import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.MapProjection;
import com.sellenia.modelservice.ReferencePoint;
import com.sellenia.modelservice.TopologyService;
import com.sellenia.util.collections.UniqueObjectLookupTable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Groups maps into coordinate systems. A map joins the current system only when it shares at least
 * three reference points with it. Otherwise the current system is closed and a new one is started.
 * Each map is processed exactly once.
 */
public class CoordinateSystemBuilder 
{
    // ======================================================================
    // Components
    
    HashMap pointsByReference = new HashMap();
    
    /**
     * Map ID to its MapProjection list. After loadData every loaded map has an entry, and maps
     * without projections share emptyList.
     */
    HashMap projectionsByMap = new HashMap();
    
    /**
     * Building ID to the sorted set of its floor IDs.
     */
    HashMap floorsByBuilding = new HashMap();
    
    UniqueObjectLookupTable maps = new UniqueObjectLookupTable();
    
    /**
     * Map ID to the Floor it is associated with; a map without an association has no entry.
     */
    UniqueObjectLookupTable floorsByMap = new UniqueObjectLookupTable();
    
    /**
     * Floor ID to the IDs of the maps on that floor, in association order.
     */
    HashMap mapIdsByFloor = new HashMap();
    
    UniqueObjectLookupTable floors = new UniqueObjectLookupTable();
    
    UniqueObjectLookupTable buildings = new UniqueObjectLookupTable();
    
    UniqueObjectLookupTable referencePoints = new UniqueObjectLookupTable();
    
    /**
     * Places projections that are not shared with the current system, using the shared ones as
     * anchors.
     */
    ProjectionPointCalculator helper = new ProjectionPointCalculator();
    
    
    /**
     * Shared empty projection list for maps that have no projections
     */
    private static final LinkedList emptyList = new LinkedList();
    
    
    // ======================================================================
    // Options
    
    private boolean verbose = false;
    
    
    // ======================================================================
    // Logging
    
    private static Logger logger 
        = Logger.getLogger("com.sellenia.possys");

    
    // ======================================================================
    // Public Instance Methods
    

    
    /**
     * Resets the loaded lookup tables.
     */
    public void clear() 
    {
        referencePoints.reset();
        pointsByReference.clear();
        projectionsByMap.clear();
        maps.reset();
        buildings.reset();
        floorsByBuilding.clear();
        floors.reset();
        floorsByMap.reset();
        mapIdsByFloor.clear();
    }
    
    /**
     * 
     * @param flag whether to print loading statistics to standard error
     */
    public void setVerbose(boolean flag) 
    {
        this.verbose = flag;
    }
    
    
    /**
     * 
     * @param topologyService
     * @param localModelService
     * @return the built map geometry
     */
    public MapGeometry build( TopologyService topologyService
                                       , BuildingService localModelService )
    {
        // This manager is the result unless no map exists, in which case a NullPropagationModel is
        // returned instead.
        CoordinateSystemManager result = new CoordinateSystemManager();
        
        /*
         * Load all data to hash tables
         */
        loadData( topologyService, localModelService  );
        
        
        /*
         * Data structures that don't change ,     
         * they have to be persistent among the consecutive 
         * executions of the function selectNextMap()
         */
        
        /*
         * This is a set of maps that still need to be processed
         * Initially, this includes all maps to be processed, and 
         * maps are removed one by one from this set in the while loop below.
         * These maps ARE NOT removed from their corresponding 
         * coordinate systems. 
         * The minimum requirement for a system to accept a map for processing
         * is the match between a map and a coordinate system should be 
         * greater than or equal to three
         */
        TreeSet remainingMaps = new TreeSet();
        // Map IDs are kept in a TreeSet, so the selection loops scan them in ascending order and
        // ties go to the lowest ID.
        for( Iterator it = topologyService.allMaps() ; it.hasNext() ; ) {
            Map m = (Map)it.next();
            remainingMaps.add( m.getId() );
        }
        
        /*
         * At any given moment there can be more than one coordinates system.
         * Initially, there is NONE
         * If select the first map, and e.g. it does not overlap with 
         * aCurrentSystem coordinate system, and it does overlap with other 
         * maps, then we will build a new coordinate system. 
         * Here are the coordinate systems that are being built:
         * (we always deal with the last added coordinate system)
         * (the previous systems might have been removed from the queue
         * by accepting another map). 
         * When the last system is full, or possibly 
         * even before it's full, it gets fixed after which a new one 
         * could be created.
         */
        LinkedList coordSystems = new LinkedList();
        
        /*
         * Coordinate system IDs that won't be used for new 
         * coordinate systems (currently never filled)
         */
        TreeSet usedIDs = new TreeSet();
        
        /*
         * This is the collection of state variables related to selectNextMap
         */
        BuildState sms = new BuildState( this );
        
        /*
         * The following variables are given to bindMap in order 
         * not to create them in the while loop below
         */
        LinkedList unprojectedList = new LinkedList();
        LinkedList baseProjectedList = new LinkedList();
        
        /*
         * Identifier that is assigned to the first coordinate system, this is 
         * incremented as we build coordinate systems. Identifiers are 
         * not reused in bindMap operation, thus we have to make sure 
         * not to use the ones that are already reserved by existing 
         * polygons
         */
        short nextCoordSystemId = 0;
       
        // Holds the system from the previous iteration so it can be frozen once a new system
        // replaces it.
        CoordinateSystem aCurrentSystem = null;
        
        long selectedMap;
        
        boolean isNewCoordSystem = false;
        
        /*
         * If the polygons already exist and a coordinate system ID is 
         * already used, then those ID-s are excluded and 
         * not used by selectNextMap()
         * NOTE: this is not taken into account now
         */
       
        
       
        
        while( !remainingMaps.isEmpty() ) {
            
            /*
             * Set new values to the "state variables" that 
             * selectNextMap() calculates and update 
             * the aCurrentSystem coordinate system accordingly. 
             * Algorithm guarantees that if there is a new map 
             * to be processed, then selectedMap variable is 
             * initialized with the ID of that map. 
             * Logic inside the selectNextMap algorithm guarantees that 
             * if the next map is badly targeted (its points don't 
             * belong to the same aCurrentSystem coordinate system which 
             * is being built, then automatically a new system 
             * gets initialized and that map is used for the construction of
             * the new system. But if there are no more maps to be projected
             * (which could happen in the case when all maps have only 1 or 2 
             * projected points, then selectedMap will  have 
             * value -1.*/ 
            selectNextMap( remainingMaps, sms );
            
            // Null on the first iteration, and after selectNextMap found no map sharing at least
            // three reference points with the current system.
            if( sms.getCurrentSystem() == null ) {
                /*
                 * The arguments of the constructor clearly say that 
                 * we want to 
                 * initialize a clean coordinate system. In addition, this 
                 * step is necessary in order not to update the coordinate 
                 * system related state variables without actually building 
                 * the coordinate system.
                 */
                CoordinateSystem newSystem 
                    = new CoordinateSystem( nextCoordSystemId++ );
                
                /*
                 * Check if that coordinate system already exists and its ID 
                 * has already been used by an existing polygon
                 */
                if( !usedIDs.contains( newSystem.getSystemId() ) ) {
                    // IDs start at 0 and grow by one per new system. An ID found in usedIDs is
                    // still consumed and its system still becomes current, but it is not listed.
                    coordSystems.add( newSystem );
                    
                    /*
                     * Fix the previous system in a way that it cannot grow 
                     * any more
                     */
                    if( aCurrentSystem != null ) {
                        aCurrentSystem.freeze();
                    }
                }
                sms.setCurrentSystem( newSystem );
                isNewCoordSystem = true;
            } else {
                isNewCoordSystem = false;
            }
            aCurrentSystem = sms.getCurrentSystem();
            
            selectedMap = sms.getSelectedMap();
            // selectNextMap leaves -1 only when remainingMaps is empty, which the loop condition
            // excludes. This branch returns a disabled manager with the systems built so far.
            if( selectedMap == -1 ) {
                if( logger.isDebugEnabled() ) {
                    logger.warn( "Internal error @ "
                                 + "CoordinateSystemManagerBuilder.build" );
                }
                result.initialize( coordSystems, floorsByMap, maps, floors,
                                   mapIdsByFloor );
                result.setDisabled( true );
                return result;
            } else if( isNewCoordSystem ) {
                // The first map of a system defines its coordinates directly, from its own
                // projections or from three points of the map.
                bindFirstMap( aCurrentSystem, selectedMap );
            } else {
                // Later maps are placed through the reference points they share with the system. A
                // false result is ignored and the map is still removed below.
                if( !bindMap( aCurrentSystem, selectedMap, sms, 
                               unprojectedList, baseProjectedList ) ) {}
            }
            // Removing the map in every branch makes the loop run once per map.
            remainingMaps.remove( selectedMap );
        }
        
        // Only null when no map was loaded, since every iteration sets it.
        if( aCurrentSystem == null ) {
            return new NullPropagationModel();
        } 
        
        // The last system was never replaced by a newer one, so it is frozen here.
        if( !aCurrentSystem.isFrozen() )  {
            aCurrentSystem.freeze();
            if( !usedIDs.contains( aCurrentSystem.getSystemId() ) 
                    && !coordSystems.contains( aCurrentSystem ) ) {
                coordSystems.add( aCurrentSystem );
            }
        }
        result.initialize( coordSystems, floorsByMap, maps, floors, 
                           mapIdsByFloor );
        return result;
    }
    
    
    /**
     * Binding (transformation) of the map coordinates 
     * into the coordinate systems. 
     * 
     * @param aCurrentSystem
     * @param mapId
     * @param sms
     * @param unprojectedList
     * @param baseProjectedList
     * @return false if the map could not be bound
     */
    private boolean bindMap( CoordinateSystem aCurrentSystem, long mapId, 
            BuildState sms, LinkedList unprojectedList, 
            LinkedList baseProjectedList ) 
    {
        /*
         * Get all projections for the current processed map
         */
        LinkedList projections = (LinkedList)projectionsByMap.get( mapId );
            
        /*
         * This should never happen
         */
        if( projections == null && logger.isDebugEnabled() ) {
            logger.warn("Internal error @ "
                           +"CoordinateSystemManagerBuilder.bindMap(" 
                           +"CoordinateSystem, long, ...." 
                           +") : map projection list is null or empty" 
                           +" which should not be possible" 
                           +" - Fatal error" );
            return false;
        }
        
        /*
         * Unprojected points space has to be cleaned before use
         */
        unprojectedList.clear();
        
        
        // Both lists are reused across calls from build, so entries left from the previous map
        // must be dropped first.
        baseProjectedList.clear();
        
        
        /*
         * Get the reference IDs shared by the current coordinate system 
         * and the processed map
         */
        TreeSet referenceIds = sms.getReferenceIds();
     
        
        /*
         * Unexpected behavior. It should never happen.
         */
        if( 0 < referenceIds.size() && referenceIds.size() < 3 ) {
            // selectNextMap only joins a map with three or more shared IDs, so one or two means
            // inconsistent state. Zero shared IDs is not rejected here.
            if( logger.isDebugEnabled() ) {
                logger.warn("Inconsistent input OR internal error @ "
                               +"CoordinateSystemManager.bindMap");
            }
            return false;
        }
        
        /*
         * Get all projection points that exist for the processed 
         * floors in the current coordinate system. 
         */
        for( Iterator it = projections.iterator(); it.hasNext(); ) {
            // Shared projections are placed in this first pass; unshared ones are collected for
            // the second pass.
            MapProjection mp = (MapProjection)it.next();
            // The reference ID is boxed to Long to match the Long elements of referenceIds.
            if( !referenceIds.contains( new Long( mp.getReferencePointId() ) ) ) {
                unprojectedList.add( mp ) ;
                
                    
            } else { 
                LinkedList points 
                    = aCurrentSystem.getProjectionPointsForFloor( 
                                                mp.getReferencePointId() );
                if( points.size() == 0 ) {
                    if( logger.isDebugEnabled() ) {
                        logger.warn("Impossible situation @ "
                                       +"CoordinateSystemManagerBuilder.bindMap");
                    }
                    return false;
                    
                } else {
                    // The first system point for this reference ID is the anchor. The map point
                    // takes its x and y, so a reference point keeps one horizontal position across
                    // all maps of the system.
                    MapProjectedPoint baseProjectedPoint 
                        = (MapProjectedPoint)points.getFirst();
                    if( baseProjectedPoint.getReferencePointId() 
                                               != mp.getReferencePointId() ) {
                            
                        if( logger.isDebugEnabled() ) {
                            logger.warn("Severe internal error @ "
                                           +"CoordinateSystemManagerBuilder.bindMap");
                        }
                        return false;
                            
                    } else {
                        MapPoint currentPoint = mp.getMapPoint();
                        Map currentMap 
                            = (Map)maps.getObject( currentPoint.getMapId() ); 
                        
                        double x = baseProjectedPoint.getX(); 
                        
                        double y = baseProjectedPoint.getY();
                        
                        // Altitude comes from this map's floor, not from the anchor's. Maps on
                        // different floors thus share x and y but differ in z.
                        double z = Double.NaN;
                        
                        Floor floor = 
                            (Floor)floorsByMap.getObject( 
                                                    currentPoint.getMapId() ) ;
                        long floorId = ( floor != null ) ? floor.getFloorId() : -1;
                        if( floor != null ) {
                            z = (float)floor.getAltitude();
                        } else {
                            if( logger.isDebugEnabled() ) {
                                logger.warn( "Internal error @ "
                                               +"CoordinateSystemManagerBuilder."
                                               +"buildProjection : Undefined floorID=" 
                                               +floorId
                                    );
                            }
                            continue;
                        }
                        aCurrentSystem.addMembership( 
                            currentMap.getId(),  
                            floorId 
                        );
                        MapProjectedPoint projectionPoint 
                            = new MapProjectedPoint( x, y, z,  
                             floorId, mp );
                        aCurrentSystem.addProjectionPoint( projectionPoint );
                        // The anchors collected here are the only input for placing the unshared
                        // projections below.
                        baseProjectedList.add( projectionPoint );
                    }
                }
            }
        }
            
            
        // Runs after the first pass because helper needs every anchor of this map in
        // baseProjectedList.
        for( Iterator it = unprojectedList.iterator(); it.hasNext(); ) {
            MapProjection mp = (MapProjection)it.next();
            MapProjectedPoint pp 
                = helper.getProjectPoint( baseProjectedList, 
                    mp, maps, floorsByMap );
            
            
            // A projection that cannot be placed is logged and left out; the map still counts as
            // bound.
            if( pp != null ) {
                aCurrentSystem.addProjectionPoint( pp );
            } else {
                if( logger.isDebugEnabled() ) {
                    logger.warn( "Internal error @ "
                                   +"CoordinateSystemManagerBuilder."
                                   +"buildProjection : " 
                                   +"null projection point"
                        );
                }
            }
        }
        return true;
    }
    
    /**
     * Binds the first map of a new coordinate system. Without at least three 
     * projections, three points of the map itself are used.
     * 
     * @param aCurrentSystem
     * @param mapId
     * @return always true
     */
    private boolean bindFirstMap( CoordinateSystem aCurrentSystem, long mapId ) 
    {
        LinkedList projections = (LinkedList)projectionsByMap.get( 
                mapId );
        
        if( projections != null && projections.size() < 3 ) {
            
        } 
        
        // With three or more projections, pixels are scaled to meters and the map's pixel origin
        // becomes the system origin. Example: pixel (500, 250) at 50 px/m gives (10, 5).
        if( projections != null && projections.size() >= 3 ) {
            for( Iterator it = projections.iterator(); it.hasNext(); ) {
                MapProjection mp = (MapProjection)it.next();
                MapPoint p = mp.getMapPoint();
                Map m = (Map)maps.getObject( mapId );
                
                // Zero pixels per meter yields infinite or NaN coordinates.
                float pixelsPerM = (float)m.getPixelsPerMeter();
                
                double x = mp.getMapPoint().getX();
                double y = mp.getMapPoint().getY();
                 
                float z = Float.NaN;
                Floor floor = (Floor)floorsByMap.getObject( m.getId() ) ;
                if( floor != null ) {
                    z = (float)floor.getAltitude();
                } else {
                    if( logger.isDebugEnabled() ) {
                        logger.warn( "Internal error @ "
                                       +"CoordinateSystemManagerBuilder."
                                       +"bindFirstMap(CoordinateSystem,Long)"
                                       +" : No floor associated to a map "
                                       +m.getId()
                            );
                    }
                    // A projection whose map has no floor is skipped, and the remaining ones still
                    // define the system.
                    continue;
                }
                aCurrentSystem.addProjectionPoint( 
                    new MapProjectedPoint( 
                            (float)x /pixelsPerM, 
                                             (float)y/pixelsPerM, 
                                             
                                             z,
                                             floor.getFloorId(),
                                             mp
                            )
                    );
                aCurrentSystem.addMembership( 
                                              m.getId(),  
                                              floor.getFloorId() 
                                            );
                
                
            }
        } else {
            // With fewer than three projections, three points of the map itself define the system:
            // origin, center, and the point at full width on y = 0. Example: 1000 x 800 px at 20
            // px/m gives (0, 0), (25, 20) and (50, 0) meters. The three points are non-collinear
            // whenever the height is above zero.
            Map m = (Map)maps.getObject( mapId );
            
            
            float pixelsPerM = (float)m.getPixelsPerMeter();
            
            float x0 = 0;
            float y0 = 0;
            
            float x1 = m.getWidth()/(2*pixelsPerM);
            float y1 = m.getHeight()/(2*pixelsPerM);
            
            float x2 = m.getWidth()/pixelsPerM;
            float y2 = 0;
            
            
            // The same three points in pixels, stored in the projections so that each system point
            // keeps its map position.
            double px0 = 0;
            double py0 = 0;
                    
            double px1 = m.getWidth()/2;
            double py1 = m.getHeight()/2;
            
            double px2 = m.getWidth();
            double py2 = 0;
            
            float z = Float.NaN;
            
            Floor floor = (Floor)floorsByMap.getObject( m.getId() ) ;
            if( floor != null ) {
                z = (float)floor.getAltitude();
            } else {
                if( logger.isDebugEnabled() ) {
                    logger.warn( "Internal error @ "
                                   +"CoordinateSystemManagerBuilder."
                                   +"bindFirstMap(CoordinateSystem,Long)"
                                   +" : No floor associated to a map "
                                   +m.getId()
                        );
                }
                // Without a floor nothing is added to the system, and true is still returned.
                return true;
            }
            
            // -1 is used as the reference ID of these generated projections.
            MapProjectedPoint pp0 = 
                new MapProjectedPoint( x0, 
                                       y0, 
                                       z,
                                       floor.getFloorId(),
                                       new MapProjection( -1, new MapPoint( m.getId(),  px0, py0 ) 
                            )
                );
            
            MapProjectedPoint pp1 = 
                new MapProjectedPoint( x1, 
                                       y1, 
                                       z,
                                       floor.getFloorId(),
                                       new MapProjection( -1, new MapPoint( m.getId(),  px1, py1 ) 
                                                        )
                    );
            
            MapProjectedPoint pp2 = 
                new MapProjectedPoint( x2, 
                                       y2, 
                                       z,
                                       floor.getFloorId(),
                                       new MapProjection( -1, new MapPoint( m.getId(),  px2, py2 ) 
                                                          )
                );
            
            
            
            
            aCurrentSystem.addProjectionPoint( pp0 );
            aCurrentSystem.addProjectionPoint( pp1 );
            aCurrentSystem.addProjectionPoint( pp2 );
            aCurrentSystem.addMembership( m.getId(),  floor.getFloorId() );
            
        }
        
        return true;
        
    }

    
    
    /**
     * 
     * @param topologyService
     * @param localModelService
     */
    private void loadData( TopologyService topologyService
                                         , BuildingService localModelService )
    {
        
        /*
         * Resets all components and prepare them for 
         * the upcoming processing
         */
        clear();
     
        // Maps are indexed first, so every map ID can be given a projection list below even when
        // it has no projections.
        for( Iterator it = topologyService.allMaps(); it.hasNext() ; ) {
            Map m = (Map)it.next(); 
          
            maps.add( m.getId(), m );
        }
       
        int number = 0;
        for( Iterator it = topologyService.allReferencePoints(); it.hasNext(); ) 
        {
           
            ReferencePoint p = (ReferencePoint)it.next();
            referencePoints.add( p.getId(), p );
            number++;
            
        }
        if( verbose ) {
            System.err.println( 
                    "CoordinateSystemManager: There are " 
                    +number +" reference points" );
        }
        
        number = 0;
        long l = 0;
        for( Iterator it = topologyService.allMapProjections(); it.hasNext(); ) 
        {
            number++;
            
            MapProjection mp = (MapProjection)it.next();
      
            if( l<=mp.getReferencePointId() ) {
                l += 1;
            }
            // Each projection is filed twice: its map point under its reference ID, and the
            // projection itself under its map ID.
            LinkedList list 
                = (LinkedList)pointsByReference.get( 
                                    mp.getReferencePointId() );
            if( list == null ) {
                list = new LinkedList();
                pointsByReference.put( mp.getReferencePointId(), 
                                          list );
            }
            
            list.addLast( mp.getMapPoint() );
            
        
        
            list = (LinkedList)projectionsByMap.get( 
                    mp.getMapPoint().getMapId()
                    );
        
            if( list == null ) {
                list = new LinkedList();
                projectionsByMap.put( mp.getMapPoint().getMapId(), list );
            }
            list.addLast( mp );
            
        }
        // Maps without projections get the shared emptyList, so selectNextMap can size and iterate
        // every map's list without a null check. That shared list must never be modified.
        Set keys = maps.getKeys();
        for( Iterator it = keys.iterator(); it.hasNext(); ) {
            Long id = (Long)it.next();
            if( projectionsByMap.get( id ) == null ) {
                projectionsByMap.put( id, emptyList );
            }
        }
        
        if( verbose ) {
            System.err.println( 
                    "CoordinateSystemManager: There are " 
                    +number +" map projections" );
        }
        
        number = 0;
        for( Iterator it = localModelService.allBuildings(); it.hasNext() ; ) {
            Building b = (Building)it.next();
            buildings.add( b.getBuildingId(), b );
            number++;
        }
        
        if( verbose ) {
            System.err.println( 
                    "CoordinateSystemManager: There are " 
                    +number +" buildings" );
        }
    
        number = 0;
        for( Iterator it = localModelService.allFloors(); it.hasNext() ; ) {
            number++;
            
            Floor f = (Floor)it.next();
            floors.add( f.getFloorId(), f );
            
            TreeSet floorIds = 
                (TreeSet)floorsByBuilding.get( f.getBuildingId() );
            if( floorIds == null ) {
                floorIds = new TreeSet();
                floorsByBuilding.put( f.getBuildingId(),  floorIds );
            }
            // A TreeSet keeps floor IDs sorted and ignores repeats.
            floorIds.add( f.getFloorId() );
            
            if( verbose ) {
                System.err.println("Floor "+f.getFloorId() 
                        +" altitude is "+f.getAltitude());
                System.err.println("Floor "+f.getFloorId()
                        +" height is "+f.getFloorHeight());
            }
        }
        if( verbose ) {
            System.err.println( 
                    "CoordinateSystemManager: There are " 
                    +number +" floors" );
        }
        
        number=0;
        Floor floor = null; 
        for(Iterator it = localModelService.allFloorMapAssociations() ;
                                                            it.hasNext() ; ) {
            number++;
            
            FloorMapAssociation fma = (FloorMapAssociation)it.next();
            
            // The association resolves to the Floor object loaded above, so floors must be loaded
            // before associations.
            floor = (Floor)floors.getObject( fma.getFloorId() );
            floorsByMap.add( fma.getMapId(), floor );
            
            LinkedList mapIds 
                =  (LinkedList)mapIdsByFloor.get( floor.getFloorId() ) ;
            if( mapIds == null ) {
                mapIds = new LinkedList() ;
                mapIdsByFloor.put( floor.getFloorId(), mapIds );
            }
            
            // A map associated twice with the same floor is listed twice.
            mapIds.add( new Long( fma.getMapId() ) );
        }
        if( verbose ) {
            System.err.println( 
                    "CoordinateSystemManager: There are " 
                    +number +" map to floor associations" );
        }
        
    }

    /**
     * Selects the next map to be processed and stores it, together with 
     * the reference IDs it shares with the current coordinate system, 
     * into the build state.
     * 
     * @param remainingMaps unprocessed maps
     * @param sms the build state
     */
    private void selectNextMap( TreeSet remainingMaps, 
                                BuildState sms ) 
    {
        // -1 means no map has been selected.
        long selectedMap = -1;
        CoordinateSystem aCurrentSystem = sms.getCurrentSystem();
        
        TreeSet extractedReferenceIds = new TreeSet(); 
        
        TreeSet temporaryReferenceIds = new TreeSet();
        
        // A map must share at least three reference IDs with the current system to join it.
        int overlapMin = 3;
        
        if( aCurrentSystem != null ) {
            /*
             * Obviously finding such map could be expensive ... and we 
             * SHOULD FIND such maps BUT when there is no such map, 
             * we should 
             * search for new coordinate system
             */
            int maxOverlap = -1;
            LinkedList list;
            
            // Overlap counts the distinct reference IDs of the map that are already projected in
            // the current system. Repeated IDs count once because a TreeSet holds them.
            for( Iterator it = remainingMaps.iterator(); it.hasNext() ; ) { 
                 long id = ((Long)it.next()).longValue();
                 list = (LinkedList)projectionsByMap.get( new Long( id ) );
                 extractedReferenceIds.clear();
                 for( Iterator it2 = list.iterator(); it2.hasNext() ; ) {
                     MapProjection mp = (MapProjection)it2.next();
                     if( aCurrentSystem.hasProjectedFloor( mp.getReferencePointId() ) ) {
                         extractedReferenceIds.add( new Long( mp.getReferencePointId() ) );
                     }
                 }
                 
                 
                 // The strict comparison keeps the first best map, which is the lowest ID.
                 // maxOverlap starts at -1, so the first map is always recorded.
                 if( maxOverlap < extractedReferenceIds.size() ) {
                     selectedMap = id;
                     maxOverlap = extractedReferenceIds.size();
                     
                     // A copy is kept because extractedReferenceIds is cleared for every map.
                     temporaryReferenceIds.clear();
                     temporaryReferenceIds.addAll( extractedReferenceIds );
                 }
            }
            
            
            
            // Example: overlaps of 2, 4 and 4 for maps 3, 5 and 9 select map 5 with its four IDs.
            if( overlapMin <= maxOverlap ) {
                sms.selectMap( selectedMap );
                sms.setReferenceIds( temporaryReferenceIds );
                return;
            } else {
                /*
                 * If there is no suitable map, we clear the 
                 * reference of the current coordinate system 
                 * to indicate that we need 
                 * to build a new coordinate system and process the 
                 * first map that exhibits the best characteristics 
                 * for building the next system. 
                 * The characteristic is defined by having the maximum 
                 * number of projection points 
                 */
               sms.clearCurrentSystem();
            }
            
        } 
        
        // selectedMap is still -1 here only when there was no current system. After too little
        // overlap, the best-overlap map found above is kept. This loop picks the map with the most
        // projections, with ties going to the lowest ID. Maps with no projections still qualify,
        // since size 0 exceeds -1.
        if( selectedMap == -1 ) {
            int maxProjNumber = -1;
            for( Iterator it = remainingMaps.iterator(); it.hasNext() ; ) {
                long id = ((Long)it.next()).longValue();
                LinkedList list = (LinkedList)projectionsByMap.get( new Long( id ) );
                if( maxProjNumber  < list.size() ) {
                    selectedMap = id;
                    maxProjNumber = list.size();
                }
            }
        }
       
        // Stays -1 only when remainingMaps is empty.
        sms.selectMap( selectedMap );
    }
}
