package service;

/**
 * This interface is used for listening to any event occurring on a download/upload
 */
public interface SyncListener {
    /**
     * Must be called whenever an event occurs
     *
     * @param path      Path currently uploading/downloading
     * @param nbTodo    Number of things at starting time
     * @param nbAchieved    Number of things achieved
     * @param per       Percent achieved
     */
    void update(String path, int nbTodo, int nbAchieved, int per);
}
