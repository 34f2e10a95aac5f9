/*
 * Keeps a single process-wide registry of PacketCollectors. Collectors are created and added
 * through CreateAddPacketCollector, and each collector removes itself through
 * removePacketCollector when cancelled. A concurrent queue backs the registry, so adding and
 * removing can happen while another thread walks the collection.
 */
package com.cyroza.im.manager;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PacketConnection {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile PacketConnection instance;

    private Collection<PacketCollector> collectors = new ConcurrentLinkedQueue<PacketCollector>();

    private PacketConnection(){
    }

    public static PacketConnection getInstance(){
        if(instance==null){
            synchronized (PacketConnection.class){
                if(instance==null)
                    instance = new PacketConnection();
            }
        }
        return instance;
    }

    public PacketCollector CreateAddPacketCollector(long id){
        PacketCollector collector = new PacketCollector(this,id);
        collectors.add(collector);
        return collector;
    }

    public void removePacketCollector(PacketCollector collector){
        collectors.remove(collector);
    }

    /**
     * This returns the live collection, so callers see later adds and removals.
     */
    public Collection<PacketCollector> getPacketCollectors(){
        return collectors;
    }

}
