// Data set of the Pinterest server stand-in (PinterestServer): its accounts, boards, pins and pin redirects.
package com.lorrovio.pinterestdownloader.stub;

final class PinterestData {
    // A <email> <password> <username>
    // B <board id> <board path> <pins|resource: what the board page's initial state holds> <name>
    // P <pin id>[-<last pin id>] <board id> <jpg|png|gif|mp4> <description>
    // R <pin id> <pin id its PinResource redirects to>
    static final String DATA = """
            A user@example.com secret demo
            A pin+fan@example.com o"k&1 fan
            B 501 /demo/cats/ pins Cats
            B 502 /demo/videos/ pins Videos
            B 503 /demo/sketches/ resource Sketches
            P 1001-1030 501 jpg Cat photo
            P 2001 502 mp4 Kitten chasing a ball
            P 2002 502 gif Dancing cat
            P 2003 502 png Cat poster
            P 3001-3004 503 png Pencil sketch
            R 9001 2003
            """;

    private PinterestData() {
    }
}
