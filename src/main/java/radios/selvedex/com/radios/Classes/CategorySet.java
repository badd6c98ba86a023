/*
 * Groups up to three categories, one row's worth for CategorySetAdapter.
 */
package radios.selvedex.com.radios.Classes;

public class CategorySet {
    int COUNT = 3;
    Category[] categories;
    int current;

    public CategorySet(){
        current = 0;
        categories = new Category[COUNT];
    }

    /**
     * Callers must keep the returned set. Once this set holds three categories, the new one goes
     * into a fresh set; for example, the fourth Add returns a new set with Count 1.
     */
    public CategorySet Add(Category category){
        if(current < COUNT){
            categories[current] = category;
            current += 1;
            return this;
        }else{
            CategorySet next = new CategorySet();
            next.Add(category);
            return next;
        }
    }

    public int Count() { return current; }

    public Category getCategory(int index){
        if(index < 0 || index >= COUNT)
            return null;

        return categories[index];
    }
}
