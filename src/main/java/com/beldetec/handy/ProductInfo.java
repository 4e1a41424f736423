/*
 * Holds one product's details as sixteen strings and lets them pass between Android components as
 * a Parcelable. writeToParcel writes every field in a fixed order, and CREATOR rebuilds the object
 * through the Parcel constructor, which reads the fields back in that same order. The two
 * sequences must stay in step, because parcel strings carry no field names. Values are set only at
 * construction and read through the getters.
 */
package com.beldetec.handy;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductInfo implements Parcelable {

    private String id;
    private String name;
    private String brand;
    private String category;
    private String color;
    private String size;
    private String imageUrl;
    private String price;
    private String rating;
    private String description;
    private String sku;
    private String unit;
    private String weight;
    private String origin;
    private String code;
    private String summary;

    /**
     * Parameter order differs from field order: origin comes last, after code and summary, so
     * positional callers must follow this signature and not the field list.
     */
    public ProductInfo(String id, String name, String brand, String category,
                        String color, String size, String imageUrl, String price,
                        String rating, String description,String sku, String unit,
                        String weight,String code,String summary, String origin) {
        this.id = id;
        this.name = name;
        this.brand = brand;
        this.category = category;
        this.color = color;
        this.size = size;
        this.imageUrl = imageUrl;
        this.price = price;
        this.rating = rating;
        this.price = price;
        this.description=description;
        this.sku=sku;
        this.unit=unit;
        this.weight=weight;
        this.origin=origin;
        this.code=code;
        this.summary=summary;
    }

    /**
     * Reads in exactly the order writeToParcel writes; any mismatch silently shifts values into
     * the wrong fields, e.g. reading origin before code would swap those two.
     */
    protected ProductInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        brand = in.readString();
        category = in.readString();
        color = in.readString();
        size = in.readString();
        imageUrl = in.readString();
        price = in.readString();
        rating = in.readString();
        description=in.readString();
        sku=in.readString();
        unit=in.readString();
        weight=in.readString();
        code=in.readString();
        summary=in.readString();
        origin=in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getColor() {
        return color;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPrice() {
        return price;
    }


    public String getDescription() {
        return description;
    }

    public String getSku() {
        return sku;
    }

    public String getUnit() {
        return unit;
    }

    public String getWeight() {
        return weight;
    }

    public String getOrigin() {
        return origin;
    }

    public String getCode() {
        return code;
    }

    public String getSummary() {
        return summary;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(brand);
        parcel.writeString(category);
        parcel.writeString(color);
        parcel.writeString(size);
        parcel.writeString(imageUrl);
        parcel.writeString(price);
        parcel.writeString(rating);
        parcel.writeString(description);
        parcel.writeString(sku);
        parcel.writeString(unit);
        parcel.writeString(weight);
        parcel.writeString(code);
        parcel.writeString(summary);
        parcel.writeString(origin);
    }

    /**
     * Android's Parcelable machinery looks up this static field by name to rebuild single
     * instances and arrays from a Parcel.
     */
    public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel in) {
            return new ProductInfo(in);
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }
    };
}
