// Stand-in for the vehicle mod's InterfaceManager: only the packet interface, which keeps what it
// sends to the clients.
package minecrafttransportsimulator.mcinterface;

import java.util.ArrayList;
import java.util.List;

import minecrafttransportsimulator.packets.instances.PacketVehicleServerMovement;

public final class InterfaceManager {
    public static final PacketInterface packetInterface = new PacketInterface();

    private InterfaceManager() {
    }

    public static final class PacketInterface {
        /** Host side: every packet sent, in order. */
        public final List<PacketVehicleServerMovement> sentToClients = new ArrayList<>();

        public void sendToAllClients(PacketVehicleServerMovement packet) {
            sentToClients.add(packet);
        }
    }
}
