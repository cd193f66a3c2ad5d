/*
 * Holds one decoded score record for HiScore's table: a name and its seconds.
 */
package puzzle;

class Type {

    String name;
    long score;
}
