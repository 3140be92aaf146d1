/*
 * Builds the SQL that copies colours from the COR table into the "DetalheItem" table.
 * findDadosBDMentor returns a model holding a select of each colour id and upper-cased name,
 * optionally limited to rows changed after a given time. putDadosBDHorr walks a result set shaped
 * like that select and turns each row into one update-or-insert statement. The two methods share
 * no state, but the column positions read in putDadosBDHorr must follow the select list of
 * findDadosBDMentor.
 */
package branefen.utilities.exportacao;

import branefen.constants.ConstantsIntegrador;
import branefen.constants.ConstantsTipoComandoBD;
import branefen.model.IntegradorModel;
import branefen.tools.ClearUtil;
import branefen.utilities.DateUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UtilDetalheItem {

    //TAB MENTOR : COR
    //TAB HORR : DetalheItem
    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        IntegradorModel newModel = new IntegradorModel();
        String comando = "select distinct(c.id_cor), upper(c.nome) from COR c ";
        // A null date means a full load: no where clause is added, so every colour is selected.
        if(dataUltimaSincronizacao != null) {
            // The formatted value is appended right after '>', so it must already be a complete
            // SQL literal.
            String date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando = comando + " where c.data_atualizacao > ";
            comando = comando + date;
        }
        comando = comando + ";";
        newModel.setComandoSql(comando);
        newModel.setTipo(ConstantsTipoComandoBD.SELECT);
        newModel.setMentorHorr(ConstantsIntegrador.MENTOR);
        return newModel;
    }

    public IntegradorModel putDadosBDHorr(ResultSet resultSet) throws SQLException {
        List<String> comandos = new ArrayList<>();

        while(resultSet.next()) {
            // getInt returns 0 for a SQL NULL, so a null id is written as code '0'.
            Integer id = resultSet.getInt(1);
            String descricao = this.clearAndUpperCaseString(resultSet.getString(2));

            // The CTE updates rows whose code equals the id and returns them. The INSERT below
            // runs only when that update matched nothing, so an existing row is refreshed and a
            // missing one is created.
            String comando = "WITH upsert AS( UPDATE \"DetalheItem\" SET ";
            comando = comando + this.montarParametro("desDetalheItem", " = ");
            comando = comando + this.montarVariavel(descricao, " ");
            comando = comando + "WHERE ";
            comando = comando + this.montarParametro("codDetalheItem", " = ");
            comando = comando + this.montarVariavel(id.toString(), " ");
            comando = comando + "returning * ) ";

            comando = comando + "INSERT INTO \"DetalheItem\"(";
            comando = comando + this.montarParametro("codDetalheItem", ", ");
            comando = comando + this.montarParametro("desDetalheItem", ") ");

            comando = comando + " SELECT ";
            comando = comando + this.montarVariavel(id.toString(), ", ");
            comando = comando + this.montarVariavel(descricao, " ");

            comando = comando + "WHERE NOT EXISTS (SELECT 1 FROM upsert);";
            comandos.add(comando);
        }

        IntegradorModel newModel = new IntegradorModel();
        newModel.setTipo(ConstantsTipoComandoBD.UPDATE);
        newModel.setDados(comandos);
        newModel.setMentorHorr(ConstantsIntegrador.HORR);
        return newModel;
    }

    private String clearAndUpperCaseString(String string) {
        String texto = ClearUtil.clearSpecialCharacXML(string);
        return texto.toUpperCase();
    }

    /**
     * Wraps the value in single quotes and doubles any inner quote. For example, ("D'AGUA", " ")
     * gives 'D''AGUA' followed by a space. A null value becomes the quoted text 'null'.
     */
    private String montarVariavel(String texto, String ultCaracter) {
        String resultado = "'";
        resultado = resultado + String.valueOf(texto).replace("'", "''");
        resultado = resultado + "'";

        resultado = resultado + ultCaracter;
        return resultado;
    }

    /**
     * Double quotes keep the mixed-case column name as written. For example, ("codDetalheItem", "
     * = ") gives "codDetalheItem" = .
     */
    private String montarParametro(String texto, String ultCaracter) {
        String resultado = "\"";
        resultado = resultado + texto;
        resultado = resultado + "\"";

        resultado = resultado + ultCaracter;
        return resultado;
    }

}
