/*
 * Collects layout changes from any thread and applies them to the solver's layout state at fixed
 * points. Tasks passed to run are queued and executed by begin, which then calls update on the
 * context's layout state. Value setters store per-node or per-edge values in separate buffers, and
 * end writes every buffer into the layout state in a fixed order and empties it. Every queue and
 * buffer is guarded by the lock on pendingTasks, so a setter called during begin or end waits
 * until that pass finishes. isActive reports queued tasks and isBusy reports values not yet
 * applied.
 */
package fentaro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract class BufferedLayoutUpdater implements LayoutAnimator{
    /**
     * This is the task queue and also the one lock object for every buffer below; being final,
     * every thread synchronises on the same instance.
     */
    private final List pendingTasks;
    protected OrganicLayouter layouter;
    /**
     * The map buffers keep one value per key, so calling a setter twice for the same node or edge
     * before end keeps only the last value.
     */
    private Map edgeValues;
    private Map nodeValues;
    private Map nodeXValues;
    private Map nodeYValues;
    private Map nodeZValues;
    private Map nodeWidths;
    private Map nodeHeights;
    /**
     * Unlike the maps this is a list, so the same node can be added more than once and is then
     * processed once per entry.
     */
    private List removedNodes;
    private Map nodePositions;
    private Map nodeBounds;
    
    public BufferedLayoutUpdater(){
        pendingTasks=new ArrayList();
        removedNodes=new ArrayList();
        nodePositions=new HashMap();
        nodeBounds=new HashMap();
        edgeValues=new HashMap();
        nodeValues=new HashMap();
        nodeXValues=new HashMap();
        nodeYValues=new HashMap();
        nodeZValues=new HashMap();
        nodeWidths=new HashMap();
        nodeHeights=new HashMap();
    }
    
    @Override
    public void run(Runnable task){
        synchronized(pendingTasks){
            pendingTasks.add(task);
        }
    }
    
    @Override
    public void begin(SolverContext ctx){
        // Tasks run while the lock is held. Only the tasks queued when begin starts are run; a task
        // that calls run adds to the list, and the new task waits for the next begin.
        synchronized(pendingTasks){
            if(pendingTasks.isEmpty()){
                return;
            }
            
            int count=pendingTasks.size();
            
            while(count-->0){
                try{
                    // Removing from the head keeps tasks in the order they were queued.
                    Runnable step=(Runnable)pendingTasks.remove(0);
                    step.run();
                } catch(Exception ex){
                    // Only the message is carried into the new RuntimeException. Tasks not yet run
                    // stay queued, and update below is skipped because the exception leaves begin.
                    // Errors are not caught here.
                    throw new RuntimeException(ex.getMessage());
                }
            }
        }
        
        // An empty queue returns before this point, so update runs only after at least one task,
        // and it runs outside the lock.
        ctx.layoutState.update();
    }
    
    @Override
    public void setEdgeValue(Edge edge,double weight){
        synchronized(pendingTasks){
            if(edge==null){
                throw new NullPointerException("Edge must not be null");
            }
            
            // In end this weight becomes the matching Link's length.
            edgeValues.put(edge,new Double(weight));
        }
    }
    
    @Override
    public void setNodeValue(Node2 node,double mass){
        synchronized(pendingTasks){
            if(node==null){
                throw new NullPointerException("Node must not be null");
            }
            
            // In end this value is applied through setMass.
            nodeValues.put(node,new Double(mass));
        }
    }
    
    @Override
    public void setNodeX(Node2 node,double x){
        synchronized(pendingTasks){
            if(node==null){
                throw new NullPointerException("Node must not be null");
            }
            
            // In end this value is written to the node's originX field.
            nodeXValues.put(node,new Double(x));
        }
    }
    
    @Override
    public void setNodeY(Node2 node,double y){
        synchronized(pendingTasks){
            if(node==null){
                throw new NullPointerException("Node must not be null");
            }
            
            // In end this value is applied through moveX, not moveY.
            nodeYValues.put(node,new Double(y));
        }
    }
    
    @Override
    public void setNodeZ(Node2 node,double z){
        synchronized(pendingTasks){
            if(node==null){
                throw new NullPointerException("Node must not be null");
            }
            
            // In end this value is applied through moveY.
            nodeZValues.put(node,new Double(z));
        }
    }
    
    @Override
    public void setNodeWidth(Node2 node,double width){
        synchronized(pendingTasks){
            if(node==null){
                throw new NullPointerException("Node must not be null");
            }
            
            // In end this value becomes the node's z coordinate, not a width.
            nodeWidths.put(node,new Double(width));
        }
    }
    
    @Override
    public void setNodeHeight(Node2 node,double height){
        synchronized(pendingTasks){
            if(node==null){
                throw new NullPointerException("Node must not be null");
            }
            
            // In end this value is written to the node's radius field.
            nodeHeights.put(node,new Double(height));
        }
    }
    
    @Override
    public void removeNode(Node2 node){
        synchronized(pendingTasks){
            if(node==null){
                throw new NullPointerException("Node must not be null");
            }
            
            // In end each listed node only gets updateRadius called; nothing is taken out of the
            // layout state.
            removedNodes.add(node);
        }
    }
    
    @Override
    public void setNodePosition(Node2 node,Vector3 position){
        synchronized(pendingTasks){
            if(node==null){
                throw new NullPointerException("Node must not be null");
            }
            
            // The vector reference is stored and read only in end, so if the caller changes that
            // object before then, the changed values are what moveTo receives.
            nodePositions.put(node,position);
        }
    }
    
    @Override
    public void setNodeBounds(Node2 node,double x,double y){
        synchronized(pendingTasks){
            if(node==null){
                throw new NullPointerException("Node must not be null");
            }
            
            // Both values travel as one PointResult and are applied in end through moveX and then
            // moveY.
            nodeBounds.put(node,new PointResult(x,y));
        }
    }
    
    @Override
    public boolean isActive(){
        synchronized(pendingTasks){
            // True while tasks wait for begin; buffered values do not count here.
            return pendingTasks.size()>0;
        }
    }
    
    @Override
    public boolean isBusy(){
        synchronized(pendingTasks){
            // True while any buffer holds something end has not applied yet; a begin with no
            // queued tasks leaves this unchanged.
            return !nodeBounds.isEmpty()||nodeWidths.size()>0||nodeZValues.size()>0||nodeYValues.size()>0||
                    nodeXValues.size()>0||nodeValues.size()>0||edgeValues.size()>0||removedNodes.size()>0||
                    nodeHeights.size()>0||nodePositions.size()>0;
        }
    }
    
    // applies all buffered changes to the layout state and empties the buffers
    @Override
    public void end(SolverContext ctx){
        synchronized(pendingTasks){
            LayoutMetrics state=ctx.layoutState;
            
            // Buffers are applied in this order: mass, originX, the moveX buffer, bounds, the
            // moveY buffer, z, radius, full position, edge length, then updateRadius. A node
            // present in several buffers receives each change in that order, so a moveTo from
            // setNodePosition runs after an earlier moveX from setNodeY or setNodeBounds.
            if(!nodeValues.isEmpty()){
                Iterator it=nodeValues.entrySet().iterator();
                
                while(it.hasNext()){
                    Map.Entry pair=(Map.Entry)it.next();
                    // Entries whose state lookup returns null are skipped and still discarded by
                    // the clear below.
                    Vertex2 data=getNodeState(state,(Node2)pair.getKey());
                    
                    if(data!=null){
                        data.setMass(((Double)pair.getValue()).doubleValue());
                    }
                }
                
                nodeValues.clear();
            }
            
            if(!nodeXValues.isEmpty()){
                Iterator it=nodeXValues.entrySet().iterator();
                
                while(it.hasNext()){
                    Map.Entry pair=(Map.Entry)it.next();
                    Vertex2 data=getNodeState(state,(Node2)pair.getKey());
                    
                    if(data!=null){
                        data.originX=((Double)pair.getValue()).doubleValue();
                    }
                }
                
                nodeXValues.clear();
            }
            
            if(!nodeYValues.isEmpty()){
                Iterator it=nodeYValues.entrySet().iterator();
                
                while(it.hasNext()){
                    Map.Entry pair=(Map.Entry)it.next();
                    Vertex2 data=getNodeState(state,(Node2)pair.getKey());
                    
                    if(data!=null){
                        data.moveX(((Double)pair.getValue()).doubleValue());
                    }
                }
                
                nodeYValues.clear();
            }
            
            if(!nodeBounds.isEmpty()){
                Iterator it=nodeBounds.entrySet().iterator();
                
                while(it.hasNext()){
                    Map.Entry pair=(Map.Entry)it.next();
                    Vertex2 data=getNodeState(state,(Node2)pair.getKey());
                    
                    if(data!=null){
                        PointResult bounds=(PointResult)pair.getValue();
                        data.moveX(bounds.x);
                        data.moveY(bounds.y);
                    }
                }
                
                nodeBounds.clear();
            }
            
            if(!nodeZValues.isEmpty()){
                Iterator it=nodeZValues.entrySet().iterator();
                
                while(it.hasNext()){
                    Map.Entry pair=(Map.Entry)it.next();
                    Vertex2 data=getNodeState(state,(Node2)pair.getKey());
                    
                    if(data!=null){
                        data.moveY(((Double)pair.getValue()).doubleValue());
                    }
                }
                
                nodeZValues.clear();
            }
            
            if(!nodeWidths.isEmpty()){
                Iterator it=nodeWidths.entrySet().iterator();
                
                while(it.hasNext()){
                    Map.Entry pair=(Map.Entry)it.next();
                    Vertex2 data=getNodeState(state,(Node2)pair.getKey());
                    
                    if(data!=null){
                        double z=((Double)pair.getValue()).doubleValue();
                        // oldZ must be read before setZ so notifyChange receives the previous and
                        // the new z, and shiftSumZ also gets the old z first. Example: a z of 2
                        // buffered as 5 gives shiftSumZ(2, 5), setZ(5) and a notification from (x,
                        // y, 2) to (x, y, 5).
                        double oldZ=data.position.getZ();
                        data.shiftSumZ(data.position.getZ(),z);
                        data.position.setZ(z);
                        data.owner.notifyChange(data,data.position.getX(),data.position.getY(),oldZ,
                            data.position.getX(),data.position.getY(),z);
                    }
                }
                
                nodeWidths.clear();
            }
            
            if(!nodeHeights.isEmpty()){
                Iterator it=nodeHeights.entrySet().iterator();
                
                while(it.hasNext()){
                    Map.Entry pair=(Map.Entry)it.next();
                    Vertex2 data=getNodeState(state,(Node2)pair.getKey());
                    
                    if(data!=null){
                        data.radius=((Double)pair.getValue()).doubleValue();
                    }
                }
                
                nodeHeights.clear();
            }
            
            if(!nodePositions.isEmpty()){
                Iterator it=nodePositions.entrySet().iterator();
                
                while(it.hasNext()){
                    Map.Entry pair=(Map.Entry)it.next();
                    Vertex2 data=getNodeState(state,(Node2)pair.getKey());
                    
                    if(data!=null){
                        Vector3 value=(Vector3)pair.getValue();
                        data.moveTo(value.getX(),value.getY(),value.getZ());
                    }
                }
                
                nodePositions.clear();
            }
            
            if(!edgeValues.isEmpty()){
                Iterator it=edgeValues.entrySet().iterator();
                
                while(it.hasNext()){
                    Map.Entry pair=(Map.Entry)it.next();
                    // Edges are looked up with findNodeState, and a null result skips the entry.
                    Link data=findNodeState(state,(Edge)pair.getKey());
                    
                    if(data!=null){
                        data.length=((Double)pair.getValue()).doubleValue();
                    }
                }
                
                edgeValues.clear();
            }
            
            // This buffer is processed last, after every position and radius change above.
            if(!removedNodes.isEmpty()){
                Iterator it=removedNodes.iterator();
                
                while(it.hasNext()){
                    Node2 node=(Node2)it.next();
                    Vertex2 data=getNodeState(state,node);
                    
                    if(data!=null){
                        data.updateRadius();
                    }
                }
                
                removedNodes.clear();
            }
        }
    }
}
