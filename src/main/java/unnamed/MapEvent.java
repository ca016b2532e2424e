/*
 * Binds a script to an NPC and a trigger rule, and runs the script through ScriptManager when
 * trigger finds the rule met; some kinds then remove themselves from the map's event list.
 */
package unnamed;

public final class MapEvent {
    public int subType;
    public Bounds rect;
    public String scriptName;
    private Sprite npc;
    public boolean oneShot;

    @Override
    public final String toString() {
        return "event[script=" + this.scriptName + " npc=" + this.npc.index + " rect=" + this.rect + " stype=" + this.subType + "]";
    }

    public MapEvent(boolean type1, Sprite npc) {
        this.npc = npc;
    }

    /**
     * Kind 1 runs and detaches at once. Kind 0 runs on each call while a triggerable hero stands
     * in rect, and kind 4 runs once when the hero is in rect. Kind 2 runs when the visible NPC is
     * faced and fire is pressed, and kind 3 runs deferred and detaches. Only kinds 0, 2 and 4
     * return true when they run.
     */
    public final boolean trigger(MapManager mm) {
        boolean triggered = false;
        Sprite hero = mm.getMainHero();
        TileMap map = mm.map;

        if (this.subType == 1) {
            
            ScriptManager.runScript(ScriptManager.loadScript(this.scriptName, this.npc, this.oneShot));
            this.detach(map);

        } else if (this.subType == 0 && hero.triggerable) {
            
            if (this.rect.contains(hero.x, hero.y)) {
                ScriptManager.runScript(ScriptManager.loadScript(this.scriptName, this.npc, this.oneShot));
                triggered = true;
            }

        } else if (this.subType == 4) {
            
            if (this.rect.contains(hero.x, hero.y)) {
                ScriptManager.runScript(ScriptManager.loadScript(this.scriptName, this.npc, this.oneShot));
                this.detach(map);
                triggered = true;
            }

        } else if (this.subType == 2) {
            
            if (this.npc.visible && !hero.equals(this.npc)) {

                if (hero.faces(this.npc) && GameState.isFireKey()) {
                    ScriptManager.runScript(ScriptManager.loadScript(this.scriptName, this.npc, this.oneShot));
                    // Clears input so the same fire press does not start the talk again.
                    GameState.resetKeys();
                    triggered = true;
                }

            } else {
                triggered = false;
            }

        } else if (this.subType == 3) {
            
            Script script = ScriptManager.loadScript(this.scriptName, this.npc, this.oneShot);
            script.deferred = true;
            ScriptManager.runScript(script);
            this.detach(map);

        }

        return triggered;
    }

    /**
     * Removes this event from map.events; the lock is held on this event only.
     */
    private synchronized void detach(TileMap map) {
        map.events.removeElement(this);
    }
}
