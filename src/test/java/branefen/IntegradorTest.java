/*
 * Integration tests that run whole passes of Integrador against the Mentor and Horr databases
 * reached through AuxConnection, and then compare the resulting rows as "|"-joined strings. Before
 * each test, every user table of both databases is emptied, including Mentor's sync record, so a
 * test's first pass is always a full load. Each test seeds rows directly over its own two
 * connections and commits them before calling sincronizar. The helpers at the end do the writing
 * and reading, with inserirCadastroCompleto putting one or more rows in each Mentor table that the
 * exports read.
 */
package branefen;

import branefen.auxiliar.AuxConnection;
import branefen.model.IntegradorModel;
import branefen.utilities.exportacao.UtilExclusaoRegistrosSincronizados;
import branefen.utilities.exportacao.UtilExecutorQuerie;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Runs the pass of Integrador on the stand-in databases (stubs/start-databases.sh), with the rows
 * that each test puts in Mentor and Horr.
 */
class IntegradorTest {

	/**
	 * Used as the update time of seeded rows: it lies before any pass's recorded start, so after a
	 * first pass these rows count as unchanged.
	 */
	private static final Timestamp ANTIGO = Timestamp.valueOf("2020-01-01 00:00:00");

	/**
	 * Opened for each test and closed after it; auto-commit is off, so the helpers commit after
	 * every statement.
	 */
	private Connection mentor;
	private Connection horr;

	@BeforeEach
	void esvaziarBancos() throws Exception {
		AuxConnection aux = new AuxConnection();
		mentor = aux.getNewConnectionBDMentor();
		horr = aux.getNewConnectionBDHorr();
		// rdb$system_flag = 0 keeps only user tables; trim strips the blank padding of Firebird's
		// fixed-width relation names.
		for (String tabela : linhas(mentor, "select trim(rdb$relation_name) from rdb$relations where rdb$system_flag = 0")) {
			executar(mentor, "delete from " + tabela);
		}
		for (String tabela : linhas(horr, "select tablename from pg_tables where schemaname = 'public'")) {
			// The names are quoted because Horr's tables have mixed-case names, which PostgreSQL
			// would fold to lower case if they were unquoted.
			executar(horr, "delete from \"" + tabela + "\"");
		}
	}

	@AfterEach
	void fechar() throws Exception {
		mentor.close();
		horr.close();
	}

	/**
	 * One full pass over the complete seed must fill each Horr table; the expected rows show
	 * Mentor text upper-cased with accents dropped ("São Paulo" becomes "SAO PAULO"), while client
	 * e-mails come out lower-cased.
	 */
	@Test
	void exportacaoCompletaLevaCadaGrupoAoHorr() throws Exception {
		inserirCadastroCompleto();

		new Integrador().sincronizar();

		assertAll("clientes",
				() -> assertEquals(List.of("10|LOJA UM LTDA|LOJA UM|J|N|12.345.678/0001-90|123|1|1|1|1|1|1|3|90"),
						linhas(horr, "select * from \"Cliente\"")),
				() -> assertEquals(List.of("10|1|001|LOJA UM LTDA|12.345.678/0001-90|123|RUA A|10|CENTRO|SAO PAULO|01000-000|SP|1133334444|1133334444"),
						linhas(horr, "select * from \"ClienteEndereco\"")),
				() -> assertEquals(List.of("10|compras@um.com|1|C", "10|compras@um.com|2|N"),
						linhas(horr, "select * from \"ClienteEmail\" order by \"seq\"")),
				() -> assertEquals(List.of("10|10|ENTREGAR CEDO"), linhas(horr, "select * from \"ClienteObservacao\"")),
				() -> assertEquals(List.of("SAO PAULO|BRASIL|3550308|SP"), linhas(horr, "select * from \"Cidade\"")),
				() -> assertEquals(List.of("1|ATACADO"), linhas(horr, "select * from \"Associacao\"")),
				() -> assertEquals(List.of("1|VAREJO"), linhas(horr, "select * from \"Atividade\"")),
				() -> assertEquals(List.of("1|OURO"), linhas(horr, "select * from \"Categoria\"")));
		assertAll("representantes",
				() -> assertEquals(List.of("20|ANA REP|segredo|ANA@REP.COM|ANA|20|R|N|0|90"),
						linhas(horr, "select \"codRepresentante\", \"nome\", \"senha\", \"eMail\", \"login\", \"codClone\", \"xTipo\", "
								+ "\"xRecebeDadosClone\", \"codSupervisorClone\", \"codTabelaPreco\" from \"Representante\"")),
				() -> assertEquals(List.of("20|10"), linhas(horr, "select * from \"RepresentanteCliente\"")));
		assertAll("produtos",
				() -> assertEquals(List.of("G01|CALCADOS"), linhas(horr, "select * from \"GrupoProduto\"")),
				() -> assertEquals(List.of("0AB12|TENIS|UN|G01|OBS|S"), linhas(horr, "select * from \"Referencia\"")),
				() -> assertEquals(List.of("1|PADRAO"), linhas(horr, "select * from \"Grade\"")),
				() -> assertEquals(List.of("1|30|UNICO"), linhas(horr, "select * from \"GradeTamanho\"")),
				() -> assertEquals(List.of("60|0AB12|50|30|1|S|S|6.0|2026-01-10|TENIS AZUL"), linhas(horr, "select * from \"ReferenciaProduto\"")),
				() -> assertEquals(List.of("70|2.5|CAIXA"), linhas(horr, "select * from \"Embalagem\"")),
				() -> assertEquals(List.of("0AB12|60|70|12.0|1.1"), linhas(horr, "select * from \"ReferenciaProdutoEmbalagem\"")),
				() -> assertEquals(List.of("50|AZUL"), linhas(horr, "select * from \"DetalheItem\"")));
		// Table 95 is the person-specific table over base 90 for representative 20; its price
		// 170.0 comes from base price 200 and its row's value -15, and its name joins the base
		// name with the person's name.
		assertAll("tabelas de preco",
				() -> assertEquals(List.of("90|==|0.00|0.00|TABELA GERAL", "91|==|0.00|0.00|PROMO", "95|==|0.00|0.00|TABELA GERAL - ANA REP",
						"96|==|0.00|0.00|TABELA GERAL - LOJA UM LTDA"), linhas(horr, "select * from \"TabelaPreco\" order by 1")),
				() -> assertEquals(List.of("1|10", "90|10", "95|10", "96|10"), linhas(horr, "select * from \"TabelaPrecoCliente\" order by 1")),
				() -> assertEquals(List.of("2|20", "90|20", "95|20", "96|20"), linhas(horr, "select * from \"TabelaPrecoRepresentante\" order by 1")),
				// Mentor's reference code has letters and a leading zero: every writer keeps it as it is.
				() -> assertEquals(List.of("90|60|0AB12|UN|200.0|0.0|0.0", "91|60|0AB12|UN|150.0|0.0|0.0", "95|60|0AB12|UN|170.0|0.0|3.0"),
						linhas(horr, "select * from \"TabelaPrecoReferencia\" order by 1")),
				() -> assertEquals(List.of("60|91|2026-01-01|2099-12-31|10.0|10|0|0AB12|0|1|150.0|0.0|D"), linhas(horr, "select * from \"DescontoProduto\"")));
		// Title 1000's observation joins its own text with the invoice and order found through
		// inf_pag_nf_propria 1, giving "NF: 1234Pedido: 7".
		assertAll("pagamento, financeiro, transportadoras e empresa",
				() -> assertEquals(List.of("1|30 DIAS|1"), linhas(horr, "select * from \"CondicaoPagamento\"")),
				() -> assertEquals(List.of("1|BOLETO"), linhas(horr, "select * from \"TipoPagamento\"")),
				// The paid title 1001 has no balance left and stays out.
				() -> assertEquals(List.of("1|1000|1|2|20|10|" + LocalDate.now().minusDays(20) + "|" + LocalDate.now().plusDays(10) + "|500.0|AB|1|PARCELA DOISNF: 1234Pedido: 7"),
						linhas(horr, "select * from \"TituloReceber\"")),
				() -> assertEquals(List.of("1|T|TRANSPORTES X", "100001|R|REDESPACHO Y"), linhas(horr, "select * from \"Transportadora\" order by 1")),
				() -> assertEquals(List.of("1|EMPRESA MAE SA|MAE|J|98.765.432/0001-10|IE4|RUA A|10|CENTRO|SAO PAULO|01000-000|SP|CONTATO@MAE.COM|WWW.MAE.COM|1140004000"),
						linhas(horr, "select * from \"Empresa\"")));
		// Exactly one sync record after one successful pass.
		assertEquals(1, linhas(mentor, "select * from sincronizacao_horr").size());
	}

	@Test
	void cadaEnderecoDoClienteTemSuaSequencia() throws Exception {
		// Units 10, 11 and 12 all bill client 10; unit 12 reuses complemento 10, and the test
		// shows it still gets its own address row.
		inserirCadastroCompleto();
		// Two more billing units of client 10: one with its own CNPJ, one with the first unit's.
		executar(mentor, "insert into pessoa (id_pessoa, nome, id_complemento, id_endereco, ativo) values (?, ?, ?, ?, ?)", 11, "Filial", 11, 1, 1);
		executar(mentor, "insert into complemento (id_complemento, cnpj) values (?, ?)", 11, "12.345.678/0002-71");
		executar(mentor, "insert into pessoa (id_pessoa, nome, id_complemento, id_endereco, ativo) values (?, ?, ?, ?, ?)", 12, "Deposito", 10, 1, 1);
		executar(mentor, "insert into unidade_fat_cliente values (?, ?, ?)", 10, 11, ANTIGO);
		executar(mentor, "insert into unidade_fat_cliente values (?, ?, ?)", 10, 12, ANTIGO);

		new Integrador().sincronizar();

		assertEquals(List.of("DEPOSITO", "FILIAL", "LOJA UM LTDA"), linhas(horr, "select \"razaoSocialEndereco\" from \"ClienteEndereco\" order by 1"));
		// The three addresses must end up with three distinct sequences, 1 to 3.
		assertEquals(List.of("1", "2", "3"), linhas(horr, "select \"seq\" from \"ClienteEndereco\" order by 1"));
	}

	/**
	 * A NULL in Mentor must arrive as SQL NULL, not as text; a title without a payment link keeps
	 * only its own observation, with no NF or order suffix.
	 */
	@Test
	void valoresAusentesNoMentorNaoViramTextoNoHorr() throws Exception {
		inserirCadastroCompleto();
		executar(mentor, "update produto set horr_promocao = null where id_produto = ?", 30);
		executar(mentor, "update titulo set id_inf_pag_nf_propria = null where id_titulo = ?", 1000);

		new Integrador().sincronizar();

		// Checked with "is null" because the linhas helper would show a NULL column as the text
		// "null".
		assertEquals(List.of("1"), linhas(horr, "select count(*) from \"ReferenciaProduto\" where \"xPromocional\" is null"));
		assertEquals(List.of("PARCELA DOIS"), linhas(horr, "select \"observacao\" from \"TituloReceber\""));
	}

	@Test
	void comandoQueFalhaFechaSuaConexao() throws Exception {
		// Records each Horr connection the executor asks for, so the test can check afterwards
		// that it was closed.
		List<Connection> abertas = new ArrayList<>();
		IntegradorModel exclusao = new UtilExclusaoRegistrosSincronizados().putDadosBDHorrCliente();
		// The deletion command is replaced by one on a missing table, so the executor's run is
		// bound to fail.
		exclusao.setDados(List.of("delete from \"NaoExiste\""));
		exclusao.setAuxConnection(new AuxConnection() {
			@Override
			public Connection getNewConnectionBDHorr() throws SQLException, ClassNotFoundException {
				abertas.add(super.getNewConnectionBDHorr());
				// Every call opens a real connection but returns the first one, which is the one
				// the assertion then checks.
				return abertas.get(0);
			}
		});

		assertThrows(SQLException.class, () -> new UtilExecutorQuerie().realizarTransacoesBD(exclusao));

		assertTrue(abertas.get(0).isClosed());
	}

	@Test
	void cargaCompletaRemoveDoHorrOQueOMentorNaoTemMais() throws Exception {
		// No pass is recorded yet, so this pass deletes Horr's client 999, which Mentor doesn't
		// have, before it exports.
		inserirCliente(10, "Loja Um", ANTIGO);
		executar(horr, "insert into \"Cliente\" (\"codCliente\", \"razaoSocial\") values (?, ?)", 999, "SAIU DO MENTOR");

		new Integrador().sincronizar();

		assertEquals(List.of("10|LOJA UM"), linhas(horr, "select \"codCliente\", \"razaoSocial\" from \"Cliente\""));
	}

	@Test
	void segundaPassadaExportaSoOQueMudouDepoisDaPrimeira() throws Exception {
		inserirCliente(10, "Loja Um", ANTIGO);
		inserirCliente(11, "Loja Dois", ANTIGO);
		new Integrador().sincronizar();
		executar(horr, "insert into \"Cliente\" (\"codCliente\", \"razaoSocial\") values (?, ?)", 999, "SO NO HORR");
		executar(mentor, "update pessoa set nome = ? where id_pessoa = ?", "Loja Um Nova", 10);
		executar(mentor, "update cliente set data_atualizacao = ? where id_cliente = ?", new Timestamp(System.currentTimeMillis()), 10);
		executar(mentor, "update pessoa set nome = ? where id_pessoa = ?", "Loja Dois Nova", 11);

		new Integrador().sincronizar();

		assertEquals(List.of("10|LOJA UM NOVA", "11|LOJA DOIS", "999|SO NO HORR"),
				linhas(horr, "select \"codCliente\", \"razaoSocial\" from \"Cliente\" order by 1"));
		// One sync record for each successful pass.
		assertEquals(2, linhas(mentor, "select * from sincronizacao_horr").size());
	}

	@Test
	void pedidoNovoDoHorrChegaAoPedidoDoMentor() throws Exception {
		inserirPedidoHorr(501, 20, 10, "2024-12-19", "N");
		inserirPedidoHorr(502, 20, 10, "2024-12-19", "E");

		new Integrador().sincronizar();

		assertEquals(List.of("501|20|10"), linhas(mentor, "select nr_pedido_cliente, id_representante, id_cliente from pedido"));
	}

	@Test
	void pedidoJaImportadoEAtualizadoSemTocarOsOutros() throws Exception {
		executar(mentor, "insert into pedido (id_pedido, nr_pedido_cliente, id_representante, id_cliente, data_emissao) values (?, ?, ?, ?, ?)",
				9000, "900", 5, 6, Date.valueOf("2024-01-02"));
		inserirPedidoHorr(501, 20, 10, "2024-12-19", "N");
		new Integrador().sincronizar();
		executar(horr, "update \"PedidoVenda\" set \"codRepresentante\" = ?, \"codCliente\" = ?, \"datEmissao\" = ? where \"numPedido\" = ?",
				21, 11, Date.valueOf("2024-12-20"), 501);

		new Integrador().sincronizar();

		assertEquals(List.of("501|21|11|2024-12-20", "900|5|6|2024-01-02"),
				linhas(mentor, "select nr_pedido_cliente, id_representante, id_cliente, data_emissao from pedido order by 1"));
	}

	@Test
	void notaDosUltimosDiasMarcaOPedidoComoFaturado() throws Exception {
		LocalDate ontem = LocalDate.now().minusDays(1);
		inserirPedidoFaturado(7, 1234, ontem);
		inserirPedidoFaturado(8, 1235, LocalDate.now().minusDays(30));

		new Integrador().sincronizar();

		assertEquals(List.of("7|FATURADO NF: 1234 Emissao:" + ontem.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), "8|E"),
				linhas(horr, "select \"numPedidoERP\", \"situacao\" from \"PedidoVenda\" order by 1"));
	}

	@Test
	void passoQueFalhaNaoGravaASincronizacao() throws Exception {
		inserirCadastroCompleto();
		// A price table with no start date: its discount rows can't be built.
		executar(mentor, "update tabela_preco_base set data_inicial = null where id_tabela_preco_base = ?", 91);

		assertThrows(NullPointerException.class, () -> new Integrador().sincronizar());

		assertEquals(List.of(), linhas(mentor, "select * from sincronizacao_horr"));
	}

	private void inserirCliente(int id, String nome, Timestamp atualizacao) throws Exception {
		// Pessoa, complemento and cliente share the given id, and the billing row uses id * 10 (10
		// gives 100), linked to representative 20. atualizacao goes into cliente.data_atualizacao,
		// the time an incremental pass compares.
		executar(mentor, "insert into pessoa (id_pessoa, nome, id_complemento, id_endereco, id_grupo_pessoas, ativo) values (?, ?, ?, ?, ?, ?)",
				id, nome, id, 1, 1, 1);
		executar(mentor, "insert into complemento (id_complemento, cnpj, inscricao_estadual, email_principal, site, fone1) values (?, ?, ?, ?, ?, ?)",
				id, "12.345.678/0001-90", "123", "loja@um.com", "www.um.com", "1133334444");
		executar(mentor, "insert into cliente (id_cliente, id_pessoa, id_cliente_faturamento, data_atualizacao, ativo) values (?, ?, ?, ?, ?)",
				id, id, id * 10, atualizacao, 1);
		executar(mentor, "insert into cliente_faturamento values (?, ?, ?, ?, ?, ?, ?, ?)", id * 10, id, 20, 1, 1, 1, 1, "Entregar cedo");
	}

	private void inserirPedidoHorr(int numero, int representante, int cliente, String emissao, String situacao) throws Exception {
		// Horr's order with only the columns the import tests vary; situacao decides whether it is
		// imported.
		executar(horr, "insert into \"PedidoVenda\" (\"numPedido\", \"codRepresentante\", \"codCliente\", \"datEmissao\", \"situacao\") values (?, ?, ?, ?, ?)",
				numero, representante, cliente, Date.valueOf(emissao), situacao);
	}

	/** Mentor's order, its shipment and its invoice of that day; Horr's copy of the order. */
	private void inserirPedidoFaturado(int pedido, int nota, LocalDate emissao) throws Exception {
		// Mentor's id_pedido, id_pedido_mobile and order number all carry the same value, the
		// number stored as text ("7" for 7), and Horr's numPedidoERP points back to that id.
		executar(mentor, "insert into pedido (id_pedido, id_pedido_mobile, nr_pedido_cliente) values (?, ?, ?)", pedido, pedido, "" + pedido);
		executar(mentor, "insert into expedicao (id_expedicao, id_pedido) values (?, ?)", pedido, pedido);
		executar(mentor, "insert into nota_propria values (?, ?, ?, ?, ?)", pedido, nota, Date.valueOf(emissao), 100, pedido);
		// Horr's copy starts at situação E; only an invoice inside the export window changes it.
		executar(horr, "insert into \"PedidoVenda\" (\"numPedido\", \"numPedidoERP\", \"situacao\") values (?, ?, ?)", pedido, pedido, "E");
	}

	/** One row or more in every Mentor table that a find reads. */
	private void inserirCadastroCompleto() throws Exception {
		// Title dates are relative to today, so title 1000 was issued 20 days ago and falls due in
		// 10, and the expected TituloReceber row uses the same offsets.
		LocalDate hoje = LocalDate.now();
		// Rows go in so that each referenced id already exists: country, state, city and address
		// come before the people that point to them.
		executar(mentor, "insert into pais values (?, ?)", 1, "Brasil");
		executar(mentor, "insert into uf values (?, ?, ?)", 1, "SP", 1);
		executar(mentor, "insert into cidade values (?, ?, ?, ?, ?)", 1, "São Paulo", "3550308", 1, ANTIGO);
		executar(mentor, "insert into endereco values (?, ?, ?, ?, ?, ?)", 1, "Rua A", "10", "Centro", "01000-000", 1);
		executar(mentor, "insert into grupo_pessoas values (?, ?, ?, ?)", 1, "Atacado", 1, ANTIGO);
		executar(mentor, "insert into ramo_atividade values (?, ?, ?)", 1, "Varejo", ANTIGO);
		executar(mentor, "insert into categoria_pessoa values (?, ?, ?, ?)", 1, "Ouro", 1, ANTIGO);
		executar(mentor, "insert into meio_pagamento values (?, ?, ?, ?)", 1, "Boleto", 1, ANTIGO);
		executar(mentor, "insert into condicoes_pagamento values (?, ?, ?, ?, ?, ?, ?, ?, ?)", 1, "30 dias", 1, 1, 1, 1, 0, 0, ANTIGO);
		// Client 10, with its first billing unit pointing to itself, which gives address sequence
		// 1 when no other unit exists.
		inserirCliente(10, "Loja Um Ltda", ANTIGO);
		executar(mentor, "update pessoa set nome_fantasia = ? where id_pessoa = ?", "Loja Um", 10);
		executar(mentor, "insert into unidade_fat_cliente values (?, ?, ?)", 10, 10, ANTIGO);
		executar(mentor, "insert into email_pessoa values (?, ?, ?, ?, ?, ?, ?)", 10, "Compras@Um.com", "Compras", 1, 1, 0, 1);
		executar(mentor, "insert into pessoa (id_pessoa, nome, id_complemento, id_endereco, ativo) values (?, ?, ?, ?, ?)", 20, "Ana Rep", 20, 1, 1);
		executar(mentor, "insert into complemento (id_complemento, email_principal) values (?, ?)", 20, "ana@rep.com");
		// Representative 20, whose login row gives the exported login and password.
		executar(mentor, "insert into representante values (?, ?, ?, ?)", 20, 20, null, ANTIGO);
		executar(mentor, "insert into usuario_basico values (?, ?)", 1, 20);
		executar(mentor, "insert into login values (?, ?, ?)", 1, "ana", "segredo");
		executar(mentor, "insert into pessoa (id_pessoa, nome, ativo) values (?, ?, ?)", 3, "Transportes X", 1);
		executar(mentor, "insert into transportador values (?, ?, ?)", 1, 3, ANTIGO);
		executar(mentor, "insert into transportador_redespacho values (?, ?, ?, ?)", 1, "Redespacho Y", 1, ANTIGO);

		executar(mentor, "insert into unidade_medida values (?, ?)", 1, "UN");
		executar(mentor, "insert into classificacao_produtos values (?, ?, ?, ?)", 1, "G01", "Calçados", ANTIGO);
		// The product's reference code "0AB12" has letters and a leading zero, which the price
		// table exports have to keep as it is.
		executar(mentor, "insert into produto values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				30, "0AB12", "Tênis Azul", "Tênis", "Obs", 1, 1, 1, 1, "S", 6, Date.valueOf("2026-01-10"), ANTIGO);
		executar(mentor, "insert into produto_grade values (?, ?)", 40, 30);
		executar(mentor, "insert into cor values (?, ?, ?)", 50, "Azul", ANTIGO);
		executar(mentor, "insert into grade_cor values (?, ?, ?, ?, ?, ?)", 60, 40, 50, 1, 0, ANTIGO);
		executar(mentor, "insert into embalagem values (?, ?, ?, ?)", 70, "Caixa", 2500, ANTIGO);
		executar(mentor, "insert into embalagem_produto values (?, ?, ?)", 80, 30, ANTIGO);
		executar(mentor, "insert into item_embalagem_produto values (?, ?, ?, ?)", 80, 70, 12, 10);

		// Table 90 is the base of the person tables 95 and 96; table 91 is the one whose start
		// date the failing-pass test removes.
		executar(mentor, "insert into tabela_preco_base values (?, ?, ?, ?, ?, ?)", 90, "Tabela Geral", Date.valueOf("2026-01-01"), Date.valueOf("2099-12-31"), 1, ANTIGO);
		executar(mentor, "insert into tabela_preco_base values (?, ?, ?, ?, ?, ?)", 91, "Promo", Date.valueOf("2026-01-01"), Date.valueOf("2099-12-31"), 0, ANTIGO);
		executar(mentor, "insert into tabela_preco_base_prod values (?, ?, ?, ?, ?, ?)", 90, 30, 200, 5, 1, ANTIGO);
		executar(mentor, "insert into tabela_preco_base_prod values (?, ?, ?, ?, ?, ?)", 91, 30, 150, 0, 1, ANTIGO);
		executar(mentor, "insert into tabela_preco_pessoa values (?, ?, ?, ?)", 95, 90, 20, ANTIGO);
		executar(mentor, "insert into tabela_preco_pessoa values (?, ?, ?, ?)", 96, 90, 10, ANTIGO);
		executar(mentor, "insert into tabela_preco_pessoa_prod values (?, ?, ?, ?, ?, ?)", 95, 30, 3, -15, 1, ANTIGO);
		executar(mentor, "insert into tabela_precos_dinamica_cond values (?, ?, ?, ?, ?, ?)", 1, 90, 20, null, 1, ANTIGO);
		executar(mentor, "insert into tabela_precos_dinamica_cond values (?, ?, ?, ?, ?, ?)", 2, 91, 10, null, 1, ANTIGO);

		// Title 1000 points to payment info 1; title 1001 has no such link, fell due 10 days ago
		// and is fully paid.
		executar(mentor, "insert into titulo values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", 1000, 10, 1, 2, 1,
				Date.valueOf(hoje.minusDays(20)), Date.valueOf(hoje.plusDays(10)), 500, 100, 0, "Parcela dois");
		executar(mentor, "insert into titulo values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", 1001, 10, 1, 1, null,
				Date.valueOf(hoje.minusDays(40)), Date.valueOf(hoje.minusDays(10)), 300, 300, 0, "Paga");
		executar(mentor, "insert into inf_pag_nf_propria values (?, ?)", 1, 7);
		// Order 7's invoice is 20 days old, outside the 3-day window, so this seed gives the title
		// its note and order numbers without marking the order invoiced.
		inserirPedidoFaturado(7, 1234, hoje.minusDays(20));

		// The issuing company, linked through empresa to person 4 and its complemento.
		executar(mentor, "insert into pessoa values (?, ?, ?, ?, ?, ?, ?)", 4, "Empresa Mãe SA", "Mãe", 4, 1, null, 1);
		executar(mentor, "insert into complemento values (?, ?, ?, ?, ?, ?)", 4, "98.765.432/0001-10", "IE4", "contato@mae.com", "www.mae.com", "1140004000");
		executar(mentor, "insert into empresa values (?, ?, ?)", 1, 1, 4);
		executar(mentor, "insert into empresa_dados values (?, ?)", 1, ANTIGO);
	}

	/**
	 * Binds each value by position with setObject and commits at once, since the connection
	 * doesn't commit by itself.
	 */
	private static void executar(Connection c, String sql, Object... valores) throws Exception {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < valores.length; i++) {
				ps.setObject(i + 1, valores[i]);
			}
			ps.executeUpdate();
		}
		c.commit();
	}

	/** Each row as its columns joined with "|". */
	private static List<String> linhas(Connection c, String sql) throws Exception {
		// Each column is read as text and trimmed, so padded fixed-width values compare equal;
		// String.valueOf turns a NULL into the text "null".
		List<String> linhas = new ArrayList<>();
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				List<String> colunas = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					colunas.add(String.valueOf(rs.getString(i)).trim());
				}
				linhas.add(String.join("|", colunas));
			}
		}
		// Ends the read's transaction so that it doesn't stay open into the next step of the test.
		c.commit();
		return linhas;
	}
}
