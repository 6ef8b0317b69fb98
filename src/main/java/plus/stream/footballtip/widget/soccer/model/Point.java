/*
 * Holds a mutable pair of integer coordinates, x and y.
 */
package plus.stream.footballtip.widget.soccer.model;

public class Point {
    public int x, y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
