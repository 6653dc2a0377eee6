/*
 * Static helpers shared by report plugins. They turn base-data collections and delimited
 * multi-select strings into id arrays, lists or sets, pick a default org, drop sort fields that a
 * row meta lacks, and log how long a call took. The two public summing methods follow one path.
 * dataSetGroupSum builds the group-by with its sums and fills a set with the field names that keep
 * real values. getSumDataSetAllSelectFields then turns the original column list into a select
 * expression, so the result keeps every input column in its input order. No state is shared
 * between calls except the logger.
 */
package kd.scm.pssc.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class PurRptHelper {

    /**
     * Used only by countInvokeTime.
     */
    private static final Log log = LogFactory.getLog(PurRptHelper.class);

    /**
     * 处理多个ID的统一分隔符
     */
    public static final String DELIMITER = ",";
    public static final char POINT_STR = '.';
    public static final String EMPTY_STR = "";

    /**
     * 基础资料的动态对象集合转成ID集合
     *
     * @param col
     * @return
     */
    public static Object[] dynamicObjectCollectionToIdArray(DynamicObjectCollection col) {
        // Reads each element's primary key with no null check, so a null collection throws
        // NullPointerException and an empty one gives an empty array; keys keep their own type.
        return col.stream().map(DynamicObject::getPkValue).toArray(Object[]::new);
    }

    /**
     * 多选值转成String集合，排除空
     *
     * @param multipleChoiceStr
     * @param delimiter
     * @return
     */
    public static Set<String> multipleChoiceStrToSetExcludeEmpty(String multipleChoiceStr, String delimiter) {
        Set<String> dropDownSet = new HashSet<>(16);
        // Null or empty input gives an empty mutable set, never null.
        if (multipleChoiceStr == null || multipleChoiceStr.length() == 0) {
            return dropDownSet;
        }
        //下拉多选选项按分隔符拆分
        String[] values = multipleChoiceStr.split(delimiter);
        //排除空值后放入集合
        for (String value : values) {
            if (value != null && !EMPTY_STR.equals(value)) {
                // The HashSet drops duplicates and does not keep input order.
                dropDownSet.add(value);
            }
        }
        return dropDownSet;
    }

    /**
     * 多选值转成String数组，排除空
     *
     * @param multipleChoiceStr
     * @param delimiter
     * @return
     */
    public static String[] multipleChoiceStrToArrayExcludeEmpty(String multipleChoiceStr, String delimiter) {
        // Array order follows HashSet iteration, not the order in the input string.
        return multipleChoiceStrToSetExcludeEmpty(multipleChoiceStr, delimiter).toArray(new String[0]);
    }

    /**
     * 数据透视分析表格分组汇总
     *
     * @param dataSet          ：数据集
     * @param countTotalFields ：用于计数后总计的字段
     * @param totalFieldName   ："为总计"的字段名
     * @param totalFieldValue  ："为总计"字段的值
     * @return
     */
    public static DataSet getDataSetTotal(DataSet dataSet, String[] countTotalFields, String totalFieldName, String totalFieldValue) {
        // Without count fields the input DataSet is returned untouched.
        if (countTotalFields == null || countTotalFields.length == 0) {
            return dataSet;
        }
        String[] fieldNames = dataSet.getRowMeta().getFieldNames();
        Set<String> countFieldSet = new HashSet<>(32);
        // A null groupBy makes dataSetGroupSum aggregate the whole set into a single total row;
        // countFieldSet then holds only the summed fields.
        GroupbyDataSet groupbyDataSet = dataSetGroupSum(dataSet, null, countTotalFields, countFieldSet);
        // Example: columns org,qty,amount,label with sums qty,amount, totalFieldName label and
        // value Total give the select "null as org,qty,amount,'Total' as label".
        return groupbyDataSet.finish().select(getSumDataSetAllSelectFields(fieldNames, countFieldSet, totalFieldName,
                totalFieldValue));
    }

    /**
     * 数据明细分组汇总
     *
     * @param dataSet       ：数据集
     * @param groupBy       ：分组字段
     * @param sumFields     ：求和字段
     * @param sumFieldName  ："计数字段"的字段名
     * @param sumFieldValue ："计数字段"的值
     * @return
     */
    public static DataSet getDataSetGroupSum(DataSet dataSet, String[] groupBy, String[] sumFields, String sumFieldName,
                                             String sumFieldValue) {
        // groupBy and sumFields must both be non-empty; otherwise the input is returned as is.
        if (groupBy == null || groupBy.length == 0 || sumFields == null || sumFields.length == 0) {
            return dataSet;
        }

        String[] fieldNames = dataSet.getRowMeta().getFieldNames();
        Set<String> showFieldSet = new HashSet<>(32);
        // showFieldSet receives both the group fields and the summed fields, and these keep their
        // values in the select.
        GroupbyDataSet groupbyDataSet = dataSetGroupSum(dataSet, groupBy, sumFields, showFieldSet);
        // If sumFieldName is also a group field, the constant replaces its grouped value, because
        // the special name is checked first.
        return groupbyDataSet.finish().select(getSumDataSetAllSelectFields(fieldNames, showFieldSet, sumFieldName,
                sumFieldValue));
    }

    /**
     * 获取默认组织
     *
     * @param hasPermissionOrgList
     * @param orgId
     * @return
     */
    public static Long getDefaultOrg(List<Long> hasPermissionOrgList, long orgId) {
        // A null or empty list gives null, so callers must check before using the result.
        if (hasPermissionOrgList != null && hasPermissionOrgList.size() > 0) {
            for (Long org : hasPermissionOrgList) {
                // Comparing with the primitive orgId unboxes org, so a null element in the list
                // throws NullPointerException.
                if (orgId == org) {
                    return orgId;
                }
            }
            // Example: with list [7, 9], orgId 9 returns 9 and orgId 5 falls back to the first
            // permitted org, 7.
            return hasPermissionOrgList.get(0);
        }

        return null;
    }

    /**
     * 分组汇总
     *
     * @param dataSet
     * @param groupBy
     * @param sumFields
     * @param showFields
     * @return
     */
    private static GroupbyDataSet dataSetGroupSum(DataSet dataSet, String[] groupBy, String[] sumFields, Set<String> showFields) {
        // Each GroupbyDataSet call returns the builder to continue with, so the reassignment
        // inside the loop is needed to keep every sum.
        GroupbyDataSet groupbyDataSet;
        if (groupBy == null || groupBy.length == 0) {
            // The no-argument groupBy forms one group over all rows and adds no group fields to
            // showFields.
            groupbyDataSet = dataSet.groupBy();
        } else {
            groupbyDataSet = dataSet.groupBy(groupBy);
            showFields.addAll(Arrays.asList(groupBy));
        }

        // sumFields must not be null here; both public callers check this before calling.
        for (String sumField : sumFields) {
            groupbyDataSet = groupbyDataSet.sum(sumField);
            showFields.add(sumField);
        }
        return groupbyDataSet;
    }

    /**
     * 求和的返回字段，特殊字段取固定值，未包含的字段返回空
     *
     * @param allFields         表格列字段
     * @param includedField     保留的字段
     * @param specialFieldName  特殊字段名
     * @param specialFieldValue 特殊字段的值
     * @return 以逗号分隔的查询字段
     */
    private static String getSumDataSetAllSelectFields(String[] allFields, Set<String> includedField, String specialFieldName,
                                                       String specialFieldValue) {
        StringJoiner joiner = new StringJoiner(DELIMITER, "", "");
        for (String fieldName : allFields) {
            //合计行取元数据中的字段,其它返回类型为空
            if (fieldName.equals(specialFieldName)) {
                // The value is placed as given between single quotes, making the column a constant
                // string.
                joiner.add("'" + specialFieldValue + "' as " + fieldName);
            } else if (includedField.contains(fieldName)) {
                joiner.add(fieldName);
            } else {
                // A column that is neither grouped nor summed has no value after grouping;
                // emitting it as null keeps the output schema equal to the input column list.
                joiner.add("null as " + fieldName);
            }
        }
        return joiner.toString();
    }


    /**
     * 执行方法并统计耗时
     *
     * @param key      日志标识
     * @param function 执行的方法
     * @param param    方法参数
     * @param <P>
     * @param <R>
     * @return
     */
    public static <P, R> R countInvokeTime(String key, Function<P, R> function, P param) {
        // Uses wall-clock milliseconds. If the function throws, nothing is logged and the
        // exception propagates.
        long t1 = System.currentTimeMillis();
        R result = function.apply(param);
        long t2 = System.currentTimeMillis();
        log.info(key + "执行完成，耗时：【" + (t2 - t1) + "】毫秒。");
        return result;
    }


    /**
     * dataSet是否包含字段,判断排序字段是否存在dataSet，防止报错
     *
     * @param rowMeta
     * @param fields
     * @return
     */
    public static boolean hasField(RowMeta rowMeta, String[] fields) {
        // Every field must be present; an empty array returns true, and a null from getField
        // counts as missing.
        for (String field : fields) {
            Field metaField = rowMeta.getField(field, false);
            if (metaField == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * 清除dataSet中不存在的排序字段，防止报表报错
     *
     * @param rowMeta
     * @param orderByFields
     * @return
     */
    public static String[] removeUnOrderField(RowMeta rowMeta, String[] orderByFields) {
        // A null input gives an empty array, not null.
        if (orderByFields == null) {
            return new String[0];
        }

        String[] rowMetaFields = rowMeta.getFieldNames();

        List<String> rowMetaList = Arrays.asList(rowMetaFields);
        List<String> orderByField = new ArrayList<>();
        for (String fieldStr : orderByFields) {
            // An entry may carry a direction such as "qty desc". Only the text before the first
            // space is looked up, but the whole entry is kept, so ["qty desc","foo asc"] over a
            // meta with qty but no foo gives ["qty desc"].
            String[] fields = fieldStr.split(" ");
            String field = fields[0];
            if (rowMetaList.contains(field)) {
                orderByField.add(fieldStr);
            }
        }

        return orderByField.toArray(new String[0]);
    }

    /**
     * 获取基础资料Id
     *
     * @param col
     * @return
     */
    public static List<Long> getBaseDataPkIds(DynamicObjectCollection col) {
        // A null or empty input gives an empty mutable list, unlike getMasterIds, which returns
        // null.
        if (col == null || col.size() < 1) {
            return new ArrayList<>();
        }

        List<Long> pkIds = new ArrayList<>(col.size());
        for (int i = 0; i < col.size(); i++) {
            DynamicObject baseData = col.get(i);
            // The key goes through toString and Long.parseLong, so a non-numeric key throws
            // NumberFormatException.
            pkIds.add(Long.parseLong(baseData.getPkValue().toString()));
        }

        return pkIds;
    }

    /**
     * 获取基础资料过滤条件
     *
     * @param entityID
     * @param orgIdList
     * @return
     */
    public static QFilter getBaseDataFilter(String entityID, List<Long> orgIdList) {
        // Delegates entirely to BaseDataServiceHelper and always passes true as the third
        // argument.
        return BaseDataServiceHelper.getBaseDataFilter(entityID, orgIdList, true);
    }

    /**
     * 获取组织机构列表
     *
     * @param org     主业务组织
     * @param isQuery true：从数据库中取值, false：从UI界面取值（org无法从数据库取值）
     * @return
     */
    public static List<Long> getAllOrg(Object org, boolean isQuery) {
        List<Long> listOrgId = new ArrayList<Long>();
        // A single object yields one id. Its key is cast to Long, so a key of another type throws
        // ClassCastException.
        if (org instanceof DynamicObject) {
            DynamicObject orgObj = (DynamicObject) org;
            listOrgId.add((Long) orgObj.getPkValue());
        }
        else if (org instanceof DynamicObjectCollection) {
            DynamicObjectCollection orgObj = ((DynamicObjectCollection) org);
            for (DynamicObject dynamicObject : orgObj) {
                // Reads "id" when isQuery is true and "fbasedataid_id" otherwise. Any other type
                // of org, including null, leaves the list empty.
                listOrgId.add(dynamicObject.getLong(isQuery ? "id" : "fbasedataid_id"));
            }
        }

        return listOrgId;
    }

    /**
     * 获取基础资料主数据Id
     *
     * @param col
     * @return
     */
    public static Object[] getMasterIds(DynamicObjectCollection col) {
        // A null or empty input returns null, not an empty array.
        if (col == null || col.size() < 1) {
            return null;
        }

        Object[] pkIds = new Object[col.size()];
        for (int i = 0; i < col.size(); i++) {
            DynamicObject baseData = col.get(i);
            // Reads the raw "masterid" value, so result positions match the collection order.
            pkIds[i] = baseData.get("masterid");
        }

        return pkIds;
    }

    /**
     * 获取物料主数据Id
     *
     * @param col
     * @return
     */
    public static Object[] getMaterialMasterIds(DynamicObjectCollection col) {
        if (col == null || col.size() < 1) {
            return null;
        }

        // The array has the collection's size. Skipped rows leave a null at their index, so
        // positions still line up with the input.
        Object[] pkIds = new Object[col.size()];
        for (int i = 0; i < col.size(); i++) {
            DynamicObject baseData = col.get(i);
            if (baseData == null) {
                continue;
            }
            // Here "masterid" is itself a referenced object, and its own "masterid" property is
            // what gets stored.
            DynamicObject material = baseData.getDynamicObject("masterid");
            if (material == null) {
                continue;
            }
            pkIds[i] = material.get("masterid");
        }

        return pkIds;
    }
}
