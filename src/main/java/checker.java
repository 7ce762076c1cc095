public class checker {

    public static void main(String[] args) throws Exception {

    }
}
