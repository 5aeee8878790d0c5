package seltavio.seltavio.data;

/**
 * A delivery area entry. toString gives the name, as spinners show it.
 */
public class Village {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
