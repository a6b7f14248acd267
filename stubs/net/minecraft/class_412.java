// Stand-in for Minecraft 1.20.1's ConnectScreen; not part of the mod. No server is reached: it prints the
// address and the client is then in a multiplayer world.
package net.minecraft;

public class class_412 {
    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 info, boolean quickPlay) {
        System.out.println("Connecting to " + address.address());
        client.play(null);
    }
}
