package repository;

public class BucketRepository {
    public static BucketRepository getInstance() { return null; }
}
